/*
 * Collects one user's templates of one modality; both the user id and the modality are fixed at
 * construction.
 */
package com.jalravik.mph_bio_sdk.android.sdk.morpholite.data

import com.jalravik.mph_bio_sdk.android.sdk.morpholite.data.templates.IMorphoTemplate
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.BiometricModality
import java.util.UUID

/** A user's reference templates of one modality. */
class BiometricReference(
    override val userUUID: UUID,
    override val biometricModality: BiometricModality
) : IBiometricReference {
    override val templates: MutableList<IMorphoTemplate?> = mutableListOf()

    /**
     * Appends as given, keeping nulls and duplicates; it does not compare the templates' uuidUser
     * or modality with this reference's.
     */
    override fun addTemplates(templates: List<IMorphoTemplate?>) {
        this.templates.addAll(templates)
    }
}
