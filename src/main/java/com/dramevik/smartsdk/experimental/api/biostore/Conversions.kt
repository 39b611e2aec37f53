/*
 * Converts between the SDK's face and finger templates and the store's FaceBiometrics and
 * FingerBiometrics in both directions, copying the same fields each way. toBiometricData
 * dispatches on the template's runtime type, and toTemplate dispatches on the data's subtype. The
 * two collection values are built with lift from these single-item functions.
 */
package com.dramevik.smartsdk.experimental.api.biostore

import com.dramevik.smartsdk.utils.lift
import com.jalravik.mph_bio_sdk.android.sdk.morpholite.data.templates.IMorphoTemplate
import com.jalravik.mph_bio_sdk.android.sdk.morpholite.data.templates.face.MorphoFaceTemplate
import com.jalravik.mph_bio_sdk.android.sdk.morpholite.data.templates.finger.MorphoFingerTemplate

val toBiometricDataCollection = lift(::toBiometricData)

val toTemplateCollection = lift(::toTemplate)

/**
 * Only face and finger templates convert; any other IMorphoTemplate implementation throws a
 * RuntimeException naming its class.
 */
fun toBiometricData(template: IMorphoTemplate): BiometricsData =
    when (template) {
        is MorphoFaceTemplate -> template.toFaceBiometricsData()
        is MorphoFingerTemplate -> template.toFingerBiometricsData()
        else -> throw RuntimeException("type ${template.javaClass} is not supported")
    }

private fun MorphoFaceTemplate.toFaceBiometricsData(): BiometricsData =
    FaceBiometrics(
        id = this.uuid,
        userId = this.uuidUser,
        buffer = this.buffer,
        location = this.biometricLocation,
        modality = this.biometricModality,
        source = this.source,
        eyesPosition = this.eyesPosition,
        format = this.format
    )

private fun MorphoFingerTemplate.toFingerBiometricsData(): BiometricsData =
    FingerBiometrics(
        id = this.uuid,
        userId = this.uuidUser,
        buffer = this.buffer,
        location = this.biometricLocation,
        modality = this.biometricModality,
        source = this.source,
        fingerPosition = this.fingerPosition,
        format = this.format
    )

fun toTemplate(data: BiometricsData): IMorphoTemplate {
    // The when has no else branch, so it compiles only while FaceBiometrics and FingerBiometrics
    // cover every BiometricsData subtype.
    return when (data) {
        is FaceBiometrics -> {
            val template = MorphoFaceTemplate(data.location, data.modality, data.buffer).apply {
                // Eye positions are appended to the template's own list rather than assigned to
                // it.
                eyesPosition.addAll(data.eyesPosition)
            }
            // The constructor takes only location, modality and buffer, so the remaining fields
            // are set afterwards.
            template.source = data.source
            template.uuid = data.id
            template.uuidUser = data.userId
            template.format = data.format
            template
        }
        is FingerBiometrics -> {
            val template = MorphoFingerTemplate(data.location, data.modality, data.buffer).apply {
                fingerPosition = data.fingerPosition
            }
            template.source = data.source
            template.uuid = data.id
            template.uuidUser = data.userId
            template.format = data.format
            template
        }
    }
}
