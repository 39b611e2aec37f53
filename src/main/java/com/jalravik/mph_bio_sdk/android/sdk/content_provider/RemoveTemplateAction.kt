/*
 * Defers removing one template by id until invoked; the action returns Unit, so any result of
 * removeTemplate is dropped.
 */
package com.jalravik.mph_bio_sdk.android.sdk.content_provider

import android.content.ContentResolver

import java.util.UUID

internal class RemoveTemplateAction(
    val db: IMorphoBioStoreDB,
    private val resolver: ContentResolver,
    private val templateId: UUID
) :
    () -> Unit {
    override fun invoke() {
        db.removeTemplate(resolver, templateId)
    }
}
