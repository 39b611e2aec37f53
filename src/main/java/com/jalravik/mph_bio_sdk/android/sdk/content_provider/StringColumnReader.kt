/*
 * Wraps a cursor so that reading a string column by index becomes a function call.
 */
package com.jalravik.mph_bio_sdk.android.sdk.content_provider

import android.database.Cursor

internal class StringColumnReader(private val cursor: Cursor) : (Int) -> String? {
    override fun invoke(columnIndex: Int): String? {
        return cursor.getString(columnIndex)
    }
}
