/*
 * Runs when the capture scene starts. It marks the fragment's scene controller as started and then
 * asks the face capture handler to begin capture. Either of the two caught exception types is
 * logged, and the fragment gets an initialization error.
 */
package com.dramevik.portail_citoyen_android.fragment

import com.dramevik.smartsdk.capture.FaceCaptureHandler
import com.dramevik.smartsdk.video.VideoGenerationInProgressException
import com.jalravik.mph_bio_sdk.android.sdk.msc.error.BioCaptureHandlerError
import com.jalravik.mph_bio_sdk.android.sdk.msc.error.exceptions.MSCException

import timber.log.Timber

class OnSceneStarted(
        private val fragment: FaceFragment,
        private val handler: FaceCaptureHandler
) : () -> Unit {
    override fun invoke() {

        Timber.d("onSceneStarted")

        // The flag is set before startCapture, so it stays true even when starting the capture
        // then fails.
        fragment.mIsSceneControllerStarted = true

        try {
            handler.startCapture()

        } catch (e: MSCException) {
            Timber.e(e, "An exception occurred")
            fragment.onError(BioCaptureHandlerError.MSC_ERR_INIT)

        } catch (e: VideoGenerationInProgressException) {
            Timber.e(e, "An exception occurred")
            fragment.onError(BioCaptureHandlerError.MSC_ERR_INIT)
        }
    }
}
