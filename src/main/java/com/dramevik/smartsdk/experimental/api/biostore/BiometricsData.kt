/*
 * Sealed base for one stored biometric template, where subclasses supply nullable ids and location
 * plus a required modality, source and raw byte buffer.
 */
package com.dramevik.smartsdk.experimental.api.biostore

import com.jalravik.mph_bio_sdk.android.sdk.morpholite.data.templates.TemplateSource
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.BiometricLocation
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.BiometricModality
import java.util.UUID

sealed class BiometricsData {
    /**
     * Identifier.
     */
    abstract val id: UUID?

    /**
     * User identifier.
     */
    abstract val userId: UUID?

    /**
     * Biometric location.
     */
    abstract val location: BiometricLocation?

    /**
     * Template type.
     */
    abstract val modality: BiometricModality

    /**
     * Unlike id, userId and location, the source is non-null.
     */
    abstract val source: TemplateSource

    /**
     * Template content.
     */
    abstract val buffer: ByteArray
}
