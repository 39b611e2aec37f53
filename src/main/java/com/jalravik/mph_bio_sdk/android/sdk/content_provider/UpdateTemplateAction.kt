/*
 * Defers writing an updated template to the store until invoked, passing the result of
 * updateTemplate back as Any?.
 */
package com.jalravik.mph_bio_sdk.android.sdk.content_provider

import android.content.ContentResolver

import com.jalravik.mph_bio_sdk.android.sdk.morpholite.data.templates.IMorphoTemplate

internal class UpdateTemplateAction(
    val db: IMorphoBioStoreDB,
    private val resolver: ContentResolver,
    private val template: IMorphoTemplate
) :
    () -> Any? {
    override fun invoke(): Any? = db.updateTemplate(resolver, template)
}
