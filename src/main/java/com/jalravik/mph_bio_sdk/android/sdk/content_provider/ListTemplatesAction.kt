/*
 * Defers listing the templates stored for one user id until invoked; the list that listTemplates
 * gives back is returned as is.
 */
package com.jalravik.mph_bio_sdk.android.sdk.content_provider

import android.content.ContentResolver

import com.jalravik.mph_bio_sdk.android.sdk.morpholite.data.templates.IMorphoTemplate

import java.util.UUID

internal class ListTemplatesAction(
    val db: IMorphoBioStoreDB,
    private val resolver: ContentResolver,
    private val userId: UUID
) :
    () -> List<IMorphoTemplate> {
    override fun invoke(): List<IMorphoTemplate> = db.listTemplates(resolver, userId)
}
