package com.jalravik.mph_bio_sdk.android.sdk.msc

import android.content.Context
import android.os.Bundle
import com.dramevik.capturesdk.CaptureResultDispatcher
import com.dramevik.capturesdk.FingerCaptureListener
import com.dramevik.capturesdk.FingerLocationAssigner
import com.dramevik.plugin.core.features.validators.PluginVariant
import com.dramevik.smartsdk.capture.FingerCaptureResult
import com.dramevik.smartsdk.capture.FingerLivenessResult
import com.jalravik.mph_bio_sdk.android.sdk.common.image.ColorSpace
import com.jalravik.mph_bio_sdk.android.sdk.morpholite.IBiometricInfo
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.BiometricLocation
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.BiometricModality
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.CaptureError
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.results.BiometricInfo
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.results.MorphoImage
import com.jalravik.mph_bio_sdk.android.sdk.msc.error.exceptions.MSCException
import com.jalravik.mph_bio_sdk.android.sdk.msc.listeners.FingerCaptureResultListener
import morpho.urt.msc.models.MSCCallback
import morpho.urt.msc.mscengine.MSCEngine

/**
 * A finger capture through the engine: when the engine finishes the capture, its last grey camera
 * image is the fingers' image, located on the options' hand, for the result listener; a capture
 * that ends without one fails with BAD_CAPTURE_FINGERS. The engine gives no liveness decision.
 */
open class FingerCaptureHandler @Throws(MSCException::class) constructor(
    context: Context,
    private val options: IFingerCaptureOptions
) : BioCaptureHandler(context, options, PluginVariant.FINGER), IFingerCaptureHandler {

    private var resultListener: FingerCaptureResultListener? = null

    override fun initializeAnalytics() {
        captureOptionsIdentifier = captureSettings.hashCode()
    }

    override fun addCallbacks() {
        MSCEngine.getInstance().RegisterCallback(MSC_CALLBACK_CAPTURE_FINISHED, MSCCallback { onCaptureFinished() })
    }

    private fun onCaptureFinished() {
        if (isFinishedOrDestroyed) return
        durationCounter.stop()
        updateAttemptState()
        val image = MSCEngine.getInstance().GetImageParameter(PARAM_IMAGE_GREY)
        // the engine ended the capture: it is stopped and finished, so that stopping it later is no abort
        if (isStarted) internalStopCapture()
        captureState = CaptureHandlerState.FINISHED
        val dispatcher = CaptureResultDispatcher(listOfNotNull(resultListener))
        androidHandler.post {
            if (image == null) {
                saveCaptureError(CaptureError.BAD_CAPTURE_FINGERS)
                dispatcher.notifyCaptureFailure(CaptureError.BAD_CAPTURE_FINGERS, fingerInfo(), Bundle())
            } else {
                val fingers = MorphoImage(
                    BiometricLocation.FINGER_UNKNOWN, BiometricModality.FRICTION_RIDGE, image.data.data,
                    image.stride, image.width, image.height, ColorSpace.Y8, image.resolutionDPI.toFloat()
                )
                val images = FingerLocationAssigner(options.hand, options.amputeeFingers).assignLocations(listOf(fingers))
                dataCollector.collectImage(fingers)
                dispatcher.notifyCaptureSuccess(images, FingerCaptureResult(FingerLivenessResult.NO_DECISION, 0.0, 0.0))
            }
        }
    }

    private fun fingerInfo(): IBiometricInfo =
        BiometricInfo(BiometricLocation.FINGER_UNKNOWN, BiometricModality.FRICTION_RIDGE)

    override fun onCaptureTimeout(info: IBiometricInfo?) {
        androidHandler.post {
            resultListener?.onCaptureFailure(CaptureError.CAPTURE_TIMEOUT, info ?: fingerInfo(), Bundle())
        }
    }

    override fun setFingerCaptureResultListener(listener: FingerCaptureResultListener?) {
        resultListener = listener
    }

    /** What a cross-matching retry (FingerCaptureRetryHandler) tells the capture. */
    interface CaptureListener : FingerCaptureListener {
        fun onCaptureSuccess(images: ArrayList<MorphoImage>, captureResult: FingerCaptureResult)

        fun onCaptureFailure()

        fun updateCaptureAttempts()

        fun resetCapture()
    }

    private companion object {
        const val MSC_CALLBACK_CAPTURE_FINISHED = 262404
        const val PARAM_IMAGE_GREY = 198146
    }
}
