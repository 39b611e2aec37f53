package com.jalravik.mph_bio_sdk.android.sdk.msc

import android.content.Context
import android.os.Bundle
import com.dramevik.capturesdk.BytesReader
import com.dramevik.capturesdk.CaptureDelayTracker
import com.dramevik.plugin.core.features.validators.PluginVariant
import com.jalravik.mph_bio_sdk.android.sdk.common.image.ColorSpace
import com.jalravik.mph_bio_sdk.android.sdk.morpholite.IBiometricInfo
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.BiometricLocation
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.BiometricModality
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.CaptureError
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.results.BiometricInfo
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.results.FaceImage
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.results.Metadata
import com.jalravik.mph_bio_sdk.android.sdk.msc.error.exceptions.MSCException
import com.jalravik.mph_bio_sdk.android.sdk.msc.listeners.FaceCaptureResultListener
import com.jalravik.mph_bio_sdk.android.sdk.msc.listeners.FaceCaptureTrackingListener
import com.jalravik.mph_bio_sdk.android.sdk.msc.listeners.FaceVideoPassiveListener
import morpho.urt.msc.models.MSCCallback
import morpho.urt.msc.mscengine.MSCEngine

/**
 * A face capture with liveness through the engine: when the engine finishes the capture, its last
 * grey camera image is the face image given to the result listener; a capture that ends without
 * one is a failure. Too many captures in a row make the next one wait ([timeToUnlock]).
 */
open class FaceCaptureHandler @JvmOverloads @Throws(MSCException::class) constructor(
    context: Context,
    options: IFaceCaptureOptions,
    forceCertifiedPlugins: Boolean = false
) : BioCaptureHandler(context, options, PluginVariant.FACE, forceCertifiedPlugins), IFaceCaptureHandler {

    private var resultListener: FaceCaptureResultListener? = null
    private var trackingListener: FaceCaptureTrackingListener? = null
    private var videoPassiveListener: FaceVideoPassiveListener? = null
    private val delayTracker = CaptureDelayTracker(context).apply {
        setAttemptLimit(options.maxCapturesBeforeDelay)
        options.timeCaptureDelayArray?.let { setDelays(it) }
        initCache()
    }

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
        androidHandler.post {
            if (image == null) {
                delayTracker.recordAttempt(FAILURE)
                saveCaptureError(CaptureError.TECHNICAL_ISSUE)
                resultListener?.onCaptureFailure(CaptureError.TECHNICAL_ISSUE, faceInfo(), Bundle())
            } else {
                val data = image.data.data
                val faceImage = FaceImage(
                    BiometricLocation.FACE_FRONTAL, BiometricModality.FACE, data, image.stride,
                    image.width, image.height, ColorSpace.Y8, image.resolutionDPI.toFloat(),
                    Metadata(ByteArray(0), BytesReader { ByteArray(0) })
                )
                delayTracker.recordAttempt(SUCCESS)
                dataCollector.collectImage(faceImage)
                resultListener?.onCaptureSuccess(faceImage)
            }
        }
    }

    private fun faceInfo(): IBiometricInfo = BiometricInfo(BiometricLocation.FACE_FRONTAL, BiometricModality.FACE)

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

    override fun timeToUnlock(): Long? = delayTracker.getWaitSeconds().takeIf { it > 0 }?.times(1000)

    private companion object {
        const val MSC_CALLBACK_CAPTURE_FINISHED = 262404
        const val PARAM_IMAGE_GREY = 198146
        // the attempt records the delay tracker reads back
        const val SUCCESS = "S"
        const val FAILURE = "F"
    }
}
