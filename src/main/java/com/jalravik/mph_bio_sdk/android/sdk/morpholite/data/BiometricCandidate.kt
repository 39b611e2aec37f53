/*
 * Collects a candidate's templates; the modality is fixed at construction, and the list only
 * grows.
 */
package com.jalravik.mph_bio_sdk.android.sdk.morpholite.data

import com.jalravik.mph_bio_sdk.android.sdk.morpholite.data.templates.IMorphoTemplate
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.BiometricModality

/** A candidate's templates of one modality. */
class BiometricCandidate(override val biometricModality: BiometricModality) : IBiometricCandidate {
    /**
     * Starts empty; addTemplates appends in the given order, keeping duplicates and null entries.
     */
    override val templates: MutableList<IMorphoTemplate?> = mutableListOf()

    override fun addTemplates(templates: List<IMorphoTemplate?>) {
        this.templates.addAll(templates)
    }
}
