/*
 * The templates are exposed read-only, yet addTemplates still adds to them; BiometricCandidate
 * backs the list with a mutable one.
 */
package com.jalravik.mph_bio_sdk.android.sdk.morpholite.data

import com.jalravik.mph_bio_sdk.android.sdk.morpholite.data.templates.IMorphoTemplate
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.BiometricModality

/** The templates of the person to authenticate or identify, of one modality. */
interface IBiometricCandidate {
    val biometricModality: BiometricModality
    /**
     * Entries may be null, as added.
     */
    val templates: List<IMorphoTemplate?>

    fun addTemplates(templates: List<IMorphoTemplate?>)
}
