/*
 * Fans one finger capture outcome out to a fixed list of FingerCaptureResultListener instances.
 * Failures and successes each have their own method, and both pass their arguments unchanged.
 */
package com.dramevik.capturesdk

import android.os.Bundle
import com.dramevik.smartsdk.capture.FingerCaptureResult
import com.jalravik.mph_bio_sdk.android.sdk.morpholite.IBiometricInfo
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.CaptureError
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.results.MorphoImage
import com.jalravik.mph_bio_sdk.android.sdk.msc.listeners.FingerCaptureResultListener

class CaptureResultDispatcher(private val listeners: List<FingerCaptureResultListener>) {
    fun notifyCaptureFailure(
        error: CaptureError,
        biometricInfo: IBiometricInfo,
        extras: Bundle
    ) {
        // Listeners are called in list order on the calling thread. An exception from one listener
        // stops the rest, and an empty list makes the call a no-op.
        listeners.forEach {
            it.onCaptureFailure(error, biometricInfo, extras)
        }
    }

    fun notifyCaptureSuccess(
        images: List<MorphoImage>,
        fingerCaptureResult: FingerCaptureResult
    ) {
        listeners.forEach {
            it.onCaptureSuccess(images, fingerCaptureResult)
        }
    }
}
