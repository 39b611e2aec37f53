/*
 * Turns SDK capture-status values into user-facing guidance text, with one mapping per capture
 * mode: JTP, SLAM, passive and passive video. Each mode mapping checks its own overrides first and
 * passes every other value to a shared common mapping. The common mapping returns an empty string
 * for any value it does not list. Callers reach the mappings only through the public read-only
 * properties at the end of the file.
 */
package com.dramevik.biometricsdkuiextensions.utils

import com.jalravik.mph_bio_sdk.android.sdk.msc.data.BioCaptureInfo

private const val COME_BACK = "Come back in the camera field"
private const val CENTER_FACE = "Center your face in camera view"
private const val MOVE_FORWARDS = "Move your face forward"
private const val MOVE_BACKWARDS = "Move your face backward"
private const val FACE_IN_GOOD_POSITION = "Face is in good position"
private const val TURN_HEAD_LEFT_OR_RIGHT = "Turn head right or left"
private const val MOVE_YOUR_HEAD = "Turn head right or left"
private const val TOO_FAST = "Moving too fast"
private const val STAND_STILL = "Stand still for a moment"
private const val MOVE_HEAD_TO_CONNECT_DOTS = "Move your head to connect the dots"
private const val CONNECT_DOTS = "Connect the dots"
private const val PASSIVE_VIDEO_MOVE_FORWARDS = "Move closer"
private const val PASSIVE_VIDEO_MOVE_BACKWARDS = "Move further"
private const val PASSIVE_VIDEO_CENTER_FACE = "Position your face within the oval"
private const val FACE_IN_GOOD_POSITION_PASSIVE_VIDEO = "Great! Stay within the oval"
private const val DO_NOT_MOVE_PHONE = "Don't move your phone"
private const val EMPTY_STRING = ""

/**
 * A branch here takes priority over the common mapping, so FACE_INFO_NOT_MOVING and the 2D
 * challenge get dot-connecting prompts in this mode.
 */
private val defaultJtpFeedbackMappingImpl : BioCaptureInfoToStringMapping = {
    when (it) {
        BioCaptureInfo.FACE_INFO_NOT_MOVING -> MOVE_HEAD_TO_CONNECT_DOTS
        BioCaptureInfo.FACE_INFO_CHALLANGE_2D -> CONNECT_DOTS
        else -> commonMapping(it)
    }
}

private val defaultSlamFeedbackMappingImpl : BioCaptureInfoToStringMapping = {
    when (it) {
        // FACE_INFO_TURN_LEFT and FACE_INFO_NOT_MOVING share one branch, so both show the same
        // head-turn text.
        BioCaptureInfo.FACE_INFO_TURN_LEFT,
        BioCaptureInfo.FACE_INFO_NOT_MOVING -> MOVE_YOUR_HEAD
        else -> commonMapping(it)
    }
}

private val defaultPassiveFeedbackMappingImpl : BioCaptureInfoToStringMapping = {
    when (it) {
        // The common mapping has no entry for FACE_CENTER_GOOD, so without this branch passive
        // mode would get an empty string for it.
        BioCaptureInfo.FACE_CENTER_GOOD -> FACE_IN_GOOD_POSITION
        else -> commonMapping(it)
    }
}

private val defaultPassiveVideoFeedbackMappingImpl: BioCaptureInfoToStringMapping = {
    when (it) {
        BioCaptureInfo.FACE_INFO_CENTER_MOVE_FORWARDS -> PASSIVE_VIDEO_MOVE_FORWARDS
        BioCaptureInfo.FACE_INFO_CENTER_MOVE_BACKWARDS -> PASSIVE_VIDEO_MOVE_BACKWARDS
        // These branches replace the common text for the same values. For example,
        // FACE_INFO_CENTER_MOVE_FORWARDS gives "Move closer" here instead of "Move your face
        // forward". TILT_RIGHT gets the oval prompt, while TILT_LEFT still falls through to the
        // common "Center your face" text.
        BioCaptureInfo.FACE_INFO_CENTER_TILT_RIGHT -> PASSIVE_VIDEO_CENTER_FACE
        BioCaptureInfo.FACE_CENTER_GOOD -> FACE_IN_GOOD_POSITION_PASSIVE_VIDEO
        else -> commonMapping(it)
    }
}

/**
 * The mode lambdas read commonMapping only when they run, not when they are created, so declaring
 * it after them works. Callers should treat the empty-string result as "no message to show".
 */
private val commonMapping : BioCaptureInfoToStringMapping = {
    when (it) {
        BioCaptureInfo.FACE_INFO_COME_BACK_FIELD -> COME_BACK
        BioCaptureInfo.FACE_INFO_CENTER_MOVE_FORWARDS -> MOVE_FORWARDS
        BioCaptureInfo.FACE_INFO_CENTER_MOVE_BACKWARDS -> MOVE_BACKWARDS
        BioCaptureInfo.FACE_INFO_TOO_FAST -> TOO_FAST
        BioCaptureInfo.FACE_INFO_STAND_STILL -> STAND_STILL
        BioCaptureInfo.DEVICE_MOVEMENT_ROTATION -> DO_NOT_MOVE_PHONE
        BioCaptureInfo.FACE_INFO_CENTER_TURN_LEFT,
        BioCaptureInfo.FACE_INFO_CENTER_TURN_RIGHT,
        BioCaptureInfo.FACE_INFO_CENTER_ROTATE_DOWN,
        BioCaptureInfo.FACE_INFO_CENTER_ROTATE_UP,
        BioCaptureInfo.FACE_INFO_CENTER_TILT_LEFT,
        BioCaptureInfo.FACE_INFO_CENTER_TILT_RIGHT -> CENTER_FACE

        else -> EMPTY_STRING
    }
}

/**
 * Each getter returns the same lambda instance on every read.
 */
val defaultJtpFeedbackMapping: BioCaptureInfoToStringMapping
    get() = defaultJtpFeedbackMappingImpl
val defaultSlamFeedbackMapping: BioCaptureInfoToStringMapping
    get() = defaultSlamFeedbackMappingImpl
val defaultPassiveFeedbackMapping: BioCaptureInfoToStringMapping
    get() = defaultPassiveFeedbackMappingImpl
val defaultPassiveVideoFeedbackMapping: BioCaptureInfoToStringMapping
    get() = defaultPassiveVideoFeedbackMappingImpl
