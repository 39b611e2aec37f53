/*
 * Wraps adding one template as a no-argument function, so the work runs only when the caller
 * invokes it.
 */
package com.jalravik.mph_bio_sdk.android.sdk.content_provider

import android.content.ContentResolver

import com.jalravik.mph_bio_sdk.android.sdk.morpholite.data.templates.IMorphoTemplate

import java.util.UUID

internal class AddTemplateAction(
    val db: IMorphoBioStoreDB,
    private val resolver: ContentResolver,
    private val template: IMorphoTemplate
) :
    () -> UUID {
    override fun invoke(): UUID {
        db.addTemplate(resolver, template)
        // The uuid is read after addTemplate returns.
        return template.uuid
    }
}
