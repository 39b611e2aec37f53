package com.jalravik.mph_bio_sdk.android.sdk.content_provider

import android.database.Cursor

/**
 * Adapts a cursor to a column-index function so callers read blob columns without touching the
 * cursor.
 */
internal class BlobColumnReader(private val cursor: Cursor) : (Int) -> ByteArray? {
    override fun invoke(columnIndex: Int): ByteArray? {
        return cursor.getBlob(columnIndex)
    }
}

/** The blob of the named column of the cursor's row, failing when the cursor has no such column. */
internal fun Cursor.readBlobFromColumn(columnName: String): ByteArray =
    BlobColumnReader(this)(getColumnIndexOrThrow(columnName)) ?: ByteArray(0)
