/*
 * Maps each face-capture info value from the biometric SDK to a message taken from the fragment's
 * string resources, with one `when` branch per value. FeedbackAction installs an instance as the
 * feedback string mapping, so the text returned here is the text the feedback settings use.
 */
package com.dramevik.portail_citoyen_android.fragment

import com.dramevik.portail_citoyen_android.R
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.BioCaptureInfo

/**
 * The fragment is kept so that strings are looked up on each call rather than copied in when the
 * mapper is built.
 */
class FeedbackStringMapper(private val fragment: FaceFragment) : (BioCaptureInfo) -> String {

    override fun invoke(info: BioCaptureInfo): String {
        // Values are matched one by one. For example, FACE_INFO_TOO_FAST returns the
        // face_info_too_fast text. Any value without its own branch falls into the else branch and
        // returns an empty string, so adding a new message means adding a branch here.
        return when (info) {
            BioCaptureInfo.FACE_INFO_COME_BACK_FIELD -> fragment.getString(R.string.face_info_come_back_field)
            BioCaptureInfo.FACE_INFO_TURN_LEFT -> fragment.getString(R.string.face_info_turn_left)
            BioCaptureInfo.FACE_INFO_CENTER_TURN_LEFT -> fragment.getString(R.string.face_info_center_turn_left)
            BioCaptureInfo.FACE_INFO_CENTER_TURN_RIGHT -> fragment.getString(R.string.face_info_center_turn_right)
            BioCaptureInfo.FACE_INFO_CENTER_ROTATE_DOWN -> fragment.getString(R.string.face_info_center_rotate_down)
            BioCaptureInfo.FACE_INFO_CENTER_ROTATE_UP -> fragment.getString(R.string.face_info_center_rotate_up)
            BioCaptureInfo.FACE_INFO_CENTER_TILT_LEFT -> fragment.getString(R.string.face_info_center_tilt_left)
            BioCaptureInfo.FACE_INFO_CENTER_TILT_RIGHT -> fragment.getString(R.string.face_info_center_tilt_right)
            BioCaptureInfo.FACE_INFO_CENTER_MOVE_FORWARDS -> fragment.getString(R.string.face_info_center_move_forwards)
            BioCaptureInfo.FACE_INFO_CENTER_MOVE_BACKWARDS -> fragment.getString(R.string.face_info_center_move_backwards)
            BioCaptureInfo.FACE_INFO_TOO_FAST -> fragment.getString(R.string.face_info_too_fast)
            BioCaptureInfo.FACE_CENTER_GOOD -> fragment.getString(R.string.face_center_good)
            BioCaptureInfo.FACE_INFO_DONT_MOVE -> fragment.getString(R.string.face_info_dont_move)
            BioCaptureInfo.FACE_INFO_CHALLANGE_2D -> fragment.getString(R.string.face_info_challenge_2d)
            BioCaptureInfo.FACE_INFO_STAND_STILL -> fragment.getString(R.string.face_info_stand_still)
            BioCaptureInfo.FACE_INFO_NOT_MOVING -> fragment.getString(R.string.face_info_not_moving)
            BioCaptureInfo.DEVICE_MOVEMENT_ROTATION -> fragment.getString(R.string.device_movement_rotation)
            BioCaptureInfo.DEVICE_MOVEMENT_ENDED -> fragment.getString(R.string.device_movement_ended)
            else -> ""
        }
    }
}
