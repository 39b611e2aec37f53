/*
 * Same shape as a candidate, plus the user it belongs to.
 */
package com.jalravik.mph_bio_sdk.android.sdk.morpholite.data

import com.jalravik.mph_bio_sdk.android.sdk.morpholite.data.templates.IMorphoTemplate
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.BiometricModality
import java.util.UUID

/** The templates of one modality a candidate is matched against, and whose they are. */
interface IBiometricReference {
    /**
     * Fixed per reference in BiometricReference; it is not checked against the uuidUser of its
     * templates.
     */
    val userUUID: UUID
    val biometricModality: BiometricModality
    val templates: List<IMorphoTemplate?>

    fun addTemplates(templates: List<IMorphoTemplate?>)
}
