/*
 * Each onTracking call passes a whole list of tracking results at once, not one result per call.
 */
package com.dramevik.biometricsdkuiextensions.scene.face

import com.jalravik.mph_bio_sdk.android.sdk.msc.data.results.FaceTracking

/**
 * Receives face tracking results so the scene can follow the face on the preview.
 */
interface FaceCaptureController {
    fun onTracking(trackingPoints: List<FaceTracking>)
}
