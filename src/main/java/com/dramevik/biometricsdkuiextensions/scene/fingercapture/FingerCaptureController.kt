/*
 * Receives lists of finger tracking results so a scene can draw them.
 */
package com.dramevik.biometricsdkuiextensions.scene.fingercapture

import com.jalravik.mph_bio_sdk.android.sdk.msc.data.results.FingerTracking

interface FingerCaptureController {
    fun onTracking(trackingPoints: List<FingerTracking>)
}
