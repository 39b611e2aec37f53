/*
 * The aliases are the same instances. So HIGH.name is "FACE_CHALLENGE", valueOf("HIGH") throws
 * IllegalArgumentException, and when blocks see only five cases.
 */
package com.jalravik.mph_bio_sdk.android.sdk.msc.data.liveness

/**
 * The face liveness check of a capture. The older names stand for the same checks: MEDIUM for
 * FAST_PASSIVE, HIGH for FACE_CHALLENGE (join the points), PASSIVE for FAST_ACTIVE and
 * PASSIVE_VIDEO for FACE_ACTIVE.
 */
enum class FaceLiveness : Liveness {
    NO_LIVENESS,
    FAST_PASSIVE,
    FACE_CHALLENGE,
    FAST_ACTIVE,
    FACE_ACTIVE;

    companion object {
        @JvmField
        val MEDIUM = FAST_PASSIVE

        @JvmField
        val HIGH = FACE_CHALLENGE

        @JvmField
        val PASSIVE = FAST_ACTIVE

        @JvmField
        val PASSIVE_VIDEO = FACE_ACTIVE
    }
}
