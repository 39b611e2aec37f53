/*
 * Registers only the engine's capture-finished event. On that event it reads the finger count and
 * one box per finger, copies each box out of the grey frame into its own tightly packed image, and
 * stops the capture and marks it FINISHED. The outcome then goes out on androidHandler through a
 * CaptureResultDispatcher, built from the result listener present at finish time. Timeouts skip
 * the dispatcher and call the listener directly.
 */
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
import morpho.urt.msc.models.RTImage
import morpho.urt.msc.mscengine.MSCEngine

/**
 * A finger capture through the engine: when the engine finishes the capture, each finger it found
 * is an image (its box in the last grey camera image), located on the options' hand, for the
 * result listener; a capture that ends without one fails with BAD_CAPTURE_FINGERS. The engine
 * gives no liveness decision.
 */
open class FingerCaptureHandler @Throws(MSCException::class) constructor(
    context: Context,
    private val options: IFingerCaptureOptions
) : BioCaptureHandler(context, options, PluginVariant.FINGER), IFingerCaptureHandler {

    /**
     * Read twice: once when the finish path builds the dispatcher, and once when a posted timeout
     * runs.
     */
    private var resultListener: FingerCaptureResultListener? = null

    override fun initializeAnalytics() {
        captureOptionsIdentifier = captureSettings.hashCode()
    }

    override fun addCallbacks() {
        // Only the finish event is registered: fingers get no tracking or feedback events.
        MSCEngine.getInstance().RegisterCallback(MSC_CALLBACK_CAPTURE_FINISHED, MSCCallback { onCaptureFinished() })
    }

    private fun onCaptureFinished() {
        if (isFinishedOrDestroyed) return
        durationCounter.stop()
        updateAttemptState()
        val engine = MSCEngine.getInstance()
        // Without a grey image the list is empty whatever the count; with one, fingers 0 to count
        // - 1 are cut out, so a count of 4 gives four images.
        val fingers = engine.GetImageParameter(PARAM_IMAGE_GREY)?.let { frame ->
            List(engine.GetInt32Parameter(PARAM_FINGERS_FOUND)) { fingerImage(engine, frame, it) }
        }.orEmpty()
        // the engine ended the capture: it is stopped and finished, so that stopping it later is no abort
        if (isStarted) internalStopCapture()
        captureState = CaptureHandlerState.FINISHED
        // Built before posting, from the listener present now; when none is set, listOfNotNull
        // gives the dispatcher an empty list.
        val dispatcher = CaptureResultDispatcher(listOfNotNull(resultListener))
        androidHandler.post {
            // Empty either because there was no grey image or because the count was zero; both
            // fail with BAD_CAPTURE_FINGERS.
            if (fingers.isEmpty()) {
                saveCaptureError(CaptureError.BAD_CAPTURE_FINGERS)
                dispatcher.notifyCaptureFailure(CaptureError.BAD_CAPTURE_FINGERS, fingerInfo(), Bundle())
            } else {
                // Locations come from the options' hand and amputee fingers. The collector is
                // given the fingers list as cut, not the located images.
                val images = FingerLocationAssigner(options.hand, options.amputeeFingers).assignLocations(fingers)
                fingers.forEach { dataCollector.collectImage(it) }
                // The result carries NO_DECISION, with both numbers at 0.0.
                dispatcher.notifyCaptureSuccess(images, FingerCaptureResult(FingerLivenessResult.NO_DECISION, 0.0, 0.0))
            }
        }
    }

    /** Finger [i] as the engine found it: its box cut out of the frame's grey image. */
    private fun fingerImage(engine: MSCEngine, frame: RTImage, i: Int): MorphoImage {
        // Box i takes four ints starting at PARAM_FINGER_BOX + 4 i, so finger 2 reads offsets 8 to
        // 11.
        val (x, y, width, height) = IntArray(4) { engine.GetInt32Parameter(PARAM_FINGER_BOX + 4 * i + it) }
        // One byte per pixel, with rows packed and no gap: a box 100 by 150 gives 15000 bytes.
        val pixels = ByteArray(width * height)
        // Row r of the box starts at (y + r) * stride + x in the frame; x 10, y 20 and stride 640
        // put row 0 at 12810. The box must lie inside the frame, or arraycopy throws.
        for (row in 0 until height) System.arraycopy(frame.data.data, (y + row) * frame.stride + x, pixels, row * width, width)
        // The packed rows make the stride equal to the width, hence width passed twice; every
        // cut-out starts as FINGER_UNKNOWN.
        return MorphoImage(
            BiometricLocation.FINGER_UNKNOWN, BiometricModality.FRICTION_RIDGE, pixels,
            width, width, height, ColorSpace.Y8, frame.resolutionDPI.toFloat()
        )
    }

    private fun fingerInfo(): IBiometricInfo =
        BiometricInfo(BiometricLocation.FINGER_UNKNOWN, BiometricModality.FRICTION_RIDGE)

    /**
     * A null info falls back to unknown-finger info.
     */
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
        /**
         * These two values are the same as the face handler's capture-finished event and
         * grey-image parameter.
         */
        const val MSC_CALLBACK_CAPTURE_FINISHED = 262404
        const val PARAM_IMAGE_GREY = 198146
        // the fingers found, and each one's box (x, y, width, height) from PARAM_FINGER_BOX + 4 i
        const val PARAM_FINGERS_FOUND = 204818
        const val PARAM_FINGER_BOX = 204819
    }
}
