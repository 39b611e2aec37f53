package com.jalravik.mph_bio_sdk.android.sdk.msc.listeners

import android.os.Bundle
import com.jalravik.mph_bio_sdk.android.sdk.morpholite.IBiometricInfo
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.CaptureError
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.results.FaceImage

/**
 * Interface definition for a face capture result listener.
 *
 * Use it to define callback to be notified of success or failure results in the face auto-capture process
 */
interface FaceCaptureResultListener {
    /**
     * Called when successful results are returned
     *
     * @param image face capture results {@link FaceImage}
     */
    fun onCaptureSuccess(image: FaceImage)

    /**
     * Called when any failures occur
     *
     * @param captureError Info about what went wrong
     * @param biometricInfo additional biometrics info
     * @param extraInfo catch other possible information.
     */
    fun onCaptureFailure(captureError: CaptureError, biometricInfo: IBiometricInfo, extraInfo: Bundle)
}
