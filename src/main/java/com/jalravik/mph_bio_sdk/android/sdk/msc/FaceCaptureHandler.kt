/*
 * Bridges the engine's numbered events to the face listeners. addCallbacks registers one handler
 * per event id; each reads its values from the engine's numbered parameters inside the engine
 * callback, then hands the listener call to androidHandler through post. onCaptureFinished and
 * onCaptureTimeout both record attempts in delayTracker, whose count lasts across captures and
 * lies behind timeToUnlock. The finish path stops the capture and sets FINISHED before posting the
 * result.
 */
package com.jalravik.mph_bio_sdk.android.sdk.msc

import android.content.Context
import android.os.Bundle
import com.dramevik.capturesdk.Base64Decoder
import com.dramevik.capturesdk.CaptureDelayTracker
import com.dramevik.capturesdk.Cr2dTargetTracker
import com.dramevik.plugin.core.features.validators.PluginVariant
import com.jalravik.mph_bio_sdk.android.sdk.common.image.ColorSpace
import com.jalravik.mph_bio_sdk.android.sdk.morpholite.IBiometricInfo
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.BioCaptureInfo
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.BiometricLocation
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.BiometricModality
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.CaptureError
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.Cr2dCurrentPoint
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.liveness.FaceLiveness
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.results.BiometricInfo
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.results.FaceImage
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.results.FaceTracking
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.results.Metadata
import com.jalravik.mph_bio_sdk.android.sdk.msc.error.exceptions.MSCException
import com.jalravik.mph_bio_sdk.android.sdk.msc.listeners.FaceCaptureResultListener
import com.jalravik.mph_bio_sdk.android.sdk.msc.listeners.FaceCaptureTrackingListener
import com.jalravik.mph_bio_sdk.android.sdk.msc.listeners.FaceVideoPassiveListener
import morpho.urt.msc.models.MSCCallback
import morpho.urt.msc.mscengine.MSCEngine

/**
 * A face capture with liveness through the engine: the face the engine tracks goes to the tracking
 * listener, its hints to the feedback listener, a join-the-points challenge's targets, current
 * point and targets reached to the CR2D listener; when the engine finishes the capture, its last
 * grey camera image is the face image, with the capture's metadata as the engine gives it, given
 * to the result listener; a capture that ends without one is a failure. Too many captures in a row
 * make the next one wait ([timeToUnlock], in seconds).
 */
open class FaceCaptureHandler @JvmOverloads @Throws(MSCException::class) constructor(
    context: Context,
    options: IFaceCaptureOptions,
    forceCertifiedPlugins: Boolean = false
) : BioCaptureHandler(context, options, PluginVariant.FACE, forceCertifiedPlugins), IFaceCaptureHandler {

    /**
     * These listeners are read only when a posted action runs, so whichever listener is set at
     * that moment is the one called.
     */
    private var resultListener: FaceCaptureResultListener? = null
    private var trackingListener: FaceCaptureTrackingListener? = null
    private var videoPassiveListener: FaceVideoPassiveListener? = null
    /**
     * Built once per handler: first the attempt limit, then the delay table, skipped when
     * timeCaptureDelayArray is null, and initCache only after both are in place.
     */
    private val delayTracker = CaptureDelayTracker(context).apply {
        setAttemptLimit(options.maxCapturesBeforeDelay)
        options.timeCaptureDelayArray?.let { setDelays(it) }
        initCache()
    }

    /**
     * Uses the settings' hashCode, so two captures share an identifier whenever their settings
     * hash alike.
     */
    override fun initializeAnalytics() {
        captureOptionsIdentifier = captureSettings.hashCode()
    }

    override fun addCallbacks() {
        val engine = MSCEngine.getInstance()
        engine.RegisterCallback(MSC_CALLBACK_CAPTURE_FINISHED, MSCCallback { onCaptureFinished() })
        engine.RegisterCallback(MSC_CALLBACK_FACE_TRACKING, MSCCallback { onTracking(engine) })
        engine.RegisterCallback(MSC_CALLBACK_FEEDBACK, MSCCallback {
            // A code that getEnum does not know gives null, and the event is dropped with no
            // listener call; the second argument to onCaptureInfo is always null.
            val info = BioCaptureInfo.getEnum(engine.GetInt32Parameter(PARAM_FEEDBACK)) ?: return@MSCCallback
            post { bioCaptureFeedbackListener?.onCaptureInfo(BioCaptureInfo.valueOf(info), null) }
        })
        // One tracker per registration, shared by the target and current-point callbacks below, so
        // its state carries from one event to the next.
        val targets = Cr2dTargetTracker()
        engine.RegisterCallback(MSC_CALLBACK_CR2D_TARGET, MSCCallback {
            // Six consecutive ints, from PARAM_CR2D_TARGET to PARAM_CR2D_TARGET + 5; any non-zero
            // value in slots 3 and 5 counts as true, so 1 and 2 both read as set.
            val v = IntArray(6) { engine.GetInt32Parameter(PARAM_CR2D_TARGET + it) }
            // The listener hears of a target only when updateTarget returns true. lastTarget is
            // read here, inside the engine callback, so the posted call carries this event's
            // target even if another event arrives before it runs.
            if (targets.updateTarget(v[0], v[1], v[2], v[3] != 0, v[4], v[5] != 0)) {
                val target = targets.lastTarget
                post { bioCaptureCR2DListener?.onTargetUpdated(target) }
            }
        })
        engine.RegisterCallback(MSC_CALLBACK_CR2D_CURRENT, MSCCallback {
            val v = IntArray(3) { engine.GetInt32Parameter(PARAM_CR2D_CURRENT + it) }
            // The point is stored in the shared tracker and also copied into a local, so the
            // posted call keeps this event's value.
            targets.currentPoint = Cr2dCurrentPoint(v[0], v[1], v[2] != 0)
            val current = targets.currentPoint
            post { bioCaptureCR2DListener?.onCurrentUpdated(current) }
        })
        engine.RegisterCallback(MSC_CALLBACK_CR2D_CONDITION, MSCCallback {
            // Both values are read fresh on each condition event and passed on as they are, for
            // example 2 reached of 5.
            val validated = engine.GetInt32Parameter(PARAM_CR2D_VALIDATED)
            val total = engine.GetInt32Parameter(PARAM_CR2D_TOTAL)
            post { bioCaptureCR2DListener?.onTargetsConditionUpdated(validated, total) }
        })
        val options = captureSettings as IFaceCaptureOptions
        // Only a FACE_CHALLENGE capture sets how many targets to ask for; other liveness modes
        // leave that parameter as the engine has it.
        if (options.liveness == FaceLiveness.FACE_CHALLENGE) {
            mscSetInt32Parameter(PARAM_CR2D_TARGETS, options.cr2dConfiguration.pathCount)
        }
    }

    /** The face the engine found in the frame it analysed. */
    private fun onTracking(engine: MSCEngine) {
        // With no grey image the event is dropped, since the box is reported together with that
        // frame's width and height.
        val box = IntArray(4) { engine.GetInt32Parameter(PARAM_FACE + it) }
        val frame = engine.GetImageParameter(PARAM_IMAGE_GREY) ?: return
        val tracking = FaceTracking(BiometricLocation.FACE_FRONTAL, box[0], box[1], box[2], box[3], frame.width, frame.height)
        // Always a list of exactly one face.
        post { trackingListener?.onTracking(listOf(tracking)) }
    }

    private fun post(action: () -> Unit) {
        // The check happens when posting, not when the action runs, so an action posted just
        // before the capture finishes can still reach its listener.
        if (!isFinishedOrDestroyed) androidHandler.post(action)
    }

    private fun onCaptureFinished() {
        // A second finished event, or one after destroy, does nothing.
        if (isFinishedOrDestroyed) return
        durationCounter.stop()
        updateAttemptState()
        // Both values are read before the capture is stopped. A missing metadata buffer becomes an
        // empty array, so Metadata always gets bytes.
        val image = MSCEngine.getInstance().GetImageParameter(PARAM_IMAGE_GREY)
        val metadata = MSCEngine.getInstance().GetBufferParameter(PARAM_METADATA)?.data ?: ByteArray(0)
        // the engine ended the capture: it is stopped and finished, so that stopping it later is no abort
        if (isStarted) internalStopCapture()
        captureState = CaptureHandlerState.FINISHED
        // Posted straight to androidHandler, so the isFinishedOrDestroyed check in post does not
        // apply to the result once captureState is FINISHED.
        androidHandler.post {
            // No grey image counts as a failed attempt and is reported as TECHNICAL_ISSUE, with
            // frontal face info and an empty Bundle.
            if (image == null) {
                delayTracker.recordAttempt(FAILURE)
                saveCaptureError(CaptureError.TECHNICAL_ISSUE)
                resultListener?.onCaptureFailure(CaptureError.TECHNICAL_ISSUE, faceInfo(), Bundle())
            } else {
                val data = image.data.data
                // The pixels keep the engine's stride, so rows lie stride bytes apart; the image
                // is tagged Y8, with the engine's DPI as a float.
                val faceImage = FaceImage(
                    BiometricLocation.FACE_FRONTAL, BiometricModality.FACE, data, image.stride,
                    image.width, image.height, ColorSpace.Y8, image.resolutionDPI.toFloat(),
                    Metadata(metadata, Base64Decoder())
                )
                // The success is recorded before the image goes to the collector and then to the
                // listener.
                delayTracker.recordAttempt(SUCCESS)
                dataCollector.collectImage(faceImage)
                resultListener?.onCaptureSuccess(faceImage)
            }
        }
    }

    private fun faceInfo(): IBiometricInfo = BiometricInfo(BiometricLocation.FACE_FRONTAL, BiometricModality.FACE)

    /**
     * A timeout counts as a failed attempt in the tracker; a null info falls back to frontal face
     * info.
     */
    override fun onCaptureTimeout(info: IBiometricInfo?) {
        delayTracker.recordAttempt(FAILURE)
        androidHandler.post {
            resultListener?.onCaptureFailure(CaptureError.CAPTURE_TIMEOUT, info ?: faceInfo(), Bundle())
        }
    }

    override fun setFaceCaptureResultListener(listener: FaceCaptureResultListener?) {
        resultListener = listener
    }

    override fun setFaceTrackingListener(listener: FaceCaptureTrackingListener?) {
        trackingListener = listener
    }

    /** The listener of a passive video liveness check's preparation. */
    fun setFaceVideoPassiveListener(listener: FaceVideoPassiveListener?) {
        videoPassiveListener = listener
    }

    /**
     * Null unless getWaitSeconds is positive: 0 gives null, 45 gives 45.
     */
    override fun timeToUnlock(): Long? = delayTracker.getWaitSeconds().takeIf { it > 0 }

    private companion object {
        const val MSC_CALLBACK_CAPTURE_FINISHED = 262404
        const val MSC_CALLBACK_FACE_TRACKING = 262405
        const val MSC_CALLBACK_CR2D_TARGET = 262406
        const val MSC_CALLBACK_CR2D_CURRENT = 262407
        const val MSC_CALLBACK_CR2D_CONDITION = 262408
        // the engine's feedback event and the hint it gives (a BioCaptureInfo code)
        const val MSC_CALLBACK_FEEDBACK = 278529
        const val PARAM_FEEDBACK = 213018
        // the face box (x, y, width, height); a target (x, y, radius, display, number, current);
        // the current point (x, y, display); the targets reached, their total, the targets asked
        const val PARAM_FACE = 208960
        const val PARAM_CR2D_TARGET = 208964
        const val PARAM_CR2D_CURRENT = 208970
        const val PARAM_CR2D_VALIDATED = 208973
        const val PARAM_CR2D_TOTAL = 208974
        const val PARAM_CR2D_TARGETS = 208975
        // the capture's metadata (a buffer)
        const val PARAM_METADATA = 208976
        const val PARAM_IMAGE_GREY = 198146
        // the attempt records the delay tracker reads back
        const val SUCCESS = "S"
        const val FAILURE = "F"
    }
}
