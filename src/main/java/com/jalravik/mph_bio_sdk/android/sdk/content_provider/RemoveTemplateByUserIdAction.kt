/*
 * Defers removing the templates held under one user id until invoked, returning the Int that
 * removeTemplateByUserId gives back.
 */
package com.jalravik.mph_bio_sdk.android.sdk.content_provider

import android.content.ContentResolver

import java.util.UUID

internal class RemoveTemplateByUserIdAction(
    val db: IMorphoBioStoreDB,
    private val resolver: ContentResolver,
    private val userId: UUID
) :
    () -> Int {
    override fun invoke(): Int = db.removeTemplateByUserId(resolver, userId)
}
