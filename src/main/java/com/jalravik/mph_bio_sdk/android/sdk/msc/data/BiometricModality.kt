/*
 * Modalities paired with their matcher codes.
 */
package com.jalravik.mph_bio_sdk.android.sdk.msc.data

/**
 * The biometric modality of a capture or a template, with the matcher's code for it.
 */
enum class BiometricModality(val biometricModality: Int) {
    UNKNOWN(0),
    FACE(1),
    FRICTION_RIDGE(2);

    /**
     * getEnum scans the constants in declaration order. So 2 gives FRICTION_RIDGE, 0 matches
     * UNKNOWN directly, and 9 falls back to UNKNOWN.
     */
    companion object {
        /** The modality of a matcher code, UNKNOWN for a code that has none. */
        @JvmStatic
        fun getEnum(biometricModality: Int): BiometricModality =
            values().firstOrNull { it.biometricModality == biometricModality } ?: UNKNOWN
    }
}
