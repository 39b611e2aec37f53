/*
 * Defers fetching one template by id until invoked; the nullable result from getTemplate is passed
 * straight back to the caller.
 */
package com.jalravik.mph_bio_sdk.android.sdk.content_provider

import android.content.ContentResolver

import com.jalravik.mph_bio_sdk.android.sdk.morpholite.data.templates.IMorphoTemplate

import java.util.UUID

internal class GetTemplateAction(
    val db: IMorphoBioStoreDB,
    private val resolver: ContentResolver,
    private val templateId: UUID,
) :
    () -> IMorphoTemplate? {
    override fun invoke(): IMorphoTemplate? = db.getTemplate(resolver, templateId)
}
