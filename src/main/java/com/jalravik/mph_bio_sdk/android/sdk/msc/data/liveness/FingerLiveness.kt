/*
 * The aliases are the same instances. So LOW.name is "LOCAL_LIVENESS_LOW", and valueOf("LOW")
 * throws IllegalArgumentException.
 */
package com.jalravik.mph_bio_sdk.android.sdk.msc.data.liveness

/**
 * The finger liveness check of a capture. VERY_LOW, LOW and MEDIUM are the older names of the
 * local checks.
 */
enum class FingerLiveness : Liveness {
    NO_LIVENESS,
    LOCAL_LIVENESS_VERYLOW,
    LOCAL_LIVENESS_LOW,
    LOCAL_LIVENESS_MEDIUM;

    companion object {
        @JvmField
        val VERY_LOW = LOCAL_LIVENESS_VERYLOW

        @JvmField
        val LOW = LOCAL_LIVENESS_LOW

        @JvmField
        val MEDIUM = LOCAL_LIVENESS_MEDIUM
    }
}
