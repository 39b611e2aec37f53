package com.jalravik.mph_bio_sdk.android.sdk.msc.data

import kotlin.jvm.JvmStatic

/**
 * Each constant carries the integer code reported for it; getEnum maps such a code back to the
 * constant's name, not to the constant itself.
 */
enum class BioCaptureInfo(private val mscValue: Int) {

    /**
     * Come Back field 
     */
    FACE_INFO_COME_BACK_FIELD(2),

    /**
     * Turn Left 
     */
    FACE_INFO_TURN_LEFT(3),

    /**
     * Face center should turn left.
     */
    FACE_INFO_CENTER_TURN_LEFT(5),

    /**
     * Face center should turn right.
     */
    FACE_INFO_CENTER_TURN_RIGHT(6),

    /**
     * Face center should rotate down.
     */
    FACE_INFO_CENTER_ROTATE_DOWN(7),

    /**
     * Face center should rotate up.
     */
    FACE_INFO_CENTER_ROTATE_UP(8),

    /**
     * Face center should tilt left.
     */
    FACE_INFO_CENTER_TILT_LEFT(9),

    /**
     * Face center should tilt right.
     */
    FACE_INFO_CENTER_TILT_RIGHT(10),

    /**
     * Face center should move forwards.
     */
    FACE_INFO_CENTER_MOVE_FORWARDS(11),

    /**
     * Face center should move backwards.
     */
    FACE_INFO_CENTER_MOVE_BACKWARDS(12),

    /**
     * Too Fast 
     */
    FACE_INFO_TOO_FAST(17),

    /**
     * Face is Centered 
     */
    FACE_CENTER_GOOD(19),

    /**
     * Face is dont move.
     */
    FACE_INFO_DONT_MOVE(20),

    /**
     * Challenge 2D 
     */
    FACE_INFO_CHALLANGE_2D(21),

    /**
     * Stand Still 
     */
    FACE_INFO_STAND_STILL(24),

    /**
     * Face is not moving
     */
    FACE_INFO_NOT_MOVING(99998),

    /**
     * The device is being rotated.
     */
    DEVICE_MOVEMENT_ROTATION(99999),

    /**
     * End to the device rotation
     */
    @Suppress("unused")
    DEVICE_MOVEMENT_ENDED(100000);

    companion object {
        /**
         * Filled once when the companion initialises and never changed afterwards. Codes are
         * unique here, so no entry overwrites another.
         */
        private val int2enum = mutableMapOf<Int, String>()

        init {
            // Covers every constant, so adding a constant with a new code makes it resolvable with
            // no further change.
            values().forEach {
                int2enum[it.mscValue] = it.name
            }
        }

        /**
         * Returns tag name by int value
         */
        @JvmStatic
        fun getEnum(value: Int): String? =
            int2enum[value]
    }
}
