/*
 * Reports how a finger capture ended: success with its images and result, or failure with its
 * cause.
 */
package com.jalravik.mph_bio_sdk.android.sdk.msc.listeners

import android.os.Bundle
import com.dramevik.smartsdk.capture.FingerCaptureResult
import com.jalravik.mph_bio_sdk.android.sdk.morpholite.IBiometricInfo
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.CaptureError
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.results.MorphoImage

/** Receives the result of a finger capture. */
interface FingerCaptureResultListener {
    fun onCaptureSuccess(images: List<MorphoImage>, captureResult: FingerCaptureResult)

    /**
     * Unlike the feedback listener's Bundle, every argument here is non-null, including extraInfo.
     */
    fun onCaptureFailure(captureError: CaptureError, biometricInfo: IBiometricInfo, extraInfo: Bundle)
}
