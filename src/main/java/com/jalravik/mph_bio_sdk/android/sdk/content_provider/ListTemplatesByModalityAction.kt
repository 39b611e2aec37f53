/*
 * Defers a template lookup for one user id and one biometric modality until invoked, returning the
 * list unchanged.
 */
package com.jalravik.mph_bio_sdk.android.sdk.content_provider

import android.content.ContentResolver

import com.jalravik.mph_bio_sdk.android.sdk.morpholite.data.templates.IMorphoTemplate
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.BiometricModality

import java.util.UUID

internal class ListTemplatesByModalityAction(
    val db: IMorphoBioStoreDB,
    private val resolver: ContentResolver,
    private val userId: UUID,
    private val modality: BiometricModality
) :
    () -> List<IMorphoTemplate> {
    /**
     * Calls the listTemplates overload that also takes the modality.
     */
    override fun invoke(): List<IMorphoTemplate> = db.listTemplates(resolver, userId, modality)
}
