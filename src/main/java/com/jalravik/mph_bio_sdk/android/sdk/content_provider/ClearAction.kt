/*
 * Defers clearing the store until invoked and passes back whatever clear returns.
 */
package com.jalravik.mph_bio_sdk.android.sdk.content_provider

import android.content.ContentResolver

internal class ClearAction(
    val db: IMorphoBioStoreDB,
    private val resolver: ContentResolver
) :
    () -> Any? {
    override fun invoke(): Any? = db.clear(resolver)
}
