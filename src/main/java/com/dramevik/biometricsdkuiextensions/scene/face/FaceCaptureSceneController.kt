/*
 * Drives the face-capture scene on top of the generic scene controller. It swaps in a
 * face-specific drawer, turns SDK capture info into on-screen feedback messages, and holds preview
 * start behind an optional capture-delay countdown and a wait for the device to be held upright.
 * The expected order is beforePreviewStarted (the delay), then onPreviewStarted (the tilt wait,
 * then the feedback dispatcher). Every terminal capture outcome stops the dispatcher before the
 * base class shows its result, and stop also cancels the delay timer and the tilt detector.
 */
package com.dramevik.biometricsdkuiextensions.scene.face

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Handler
import com.dramevik.biometricsdkuiextensions.model.common.Scale2D
import com.dramevik.biometricsdkuiextensions.scene.SceneController
import com.dramevik.biometricsdkuiextensions.settings.CaptureSettings
import com.dramevik.biometricsdkuiextensions.settings.face.FaceSceneSettings
import com.dramevik.biometricsdkuiextensions.ui.scene.view.Scene
import com.dramevik.biometricsdkuiextensions.ui.scene.view.SceneView
import com.dramevik.biometricsdkuiextensions.utils.FeedbackDispatcher
import com.dramevik.biometricsdkuiextensions.utils.TimerCountDown
import com.dramevik.biometricsdkuiextensions.utils.verticalposition.DevicePosition
import com.dramevik.biometricsdkuiextensions.utils.verticalposition.DeviceVerticalTiltDetector
import com.dramevik.biometricsdkuiextensions.utils.verticalposition.SoftwareRotationProvider
import com.jalravik.mph_bio_sdk.android.sdk.msc.IFaceCaptureHandler
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.BioCaptureInfo
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.results.FaceTracking
import com.jalravik.mph_bio_sdk.android.sdk.msc.listeners.BioCaptureFeedbackListener
import java.util.concurrent.TimeUnit
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

abstract class FaceCaptureSceneController(
    sceneView: SceneView,
    captureSettings: CaptureSettings
) : SceneController(sceneView as Scene, captureSettings), FaceCaptureController {

    companion object {
        private const val DEFAULT_SCALE = 1.0f
    }

    init {
        // Kotlin runs init blocks and property initializers in declaration order, so this runs
        // before sceneSettings exists and must not use it. The drawer starts at a 1:1 scale until
        // prepareDrawer replaces it.
        sceneDrawer = FaceCaptureSceneDrawer(Scale2D(DEFAULT_SCALE, DEFAULT_SCALE), sceneView as Scene)
    }

    protected val sceneSettings = captureSettings.sceneSettings as FaceSceneSettings

    private val feedbackDispatcher =
        FeedbackDispatcher(
            sceneView::showFeedback,
            sceneView::hideFeedback,
            sceneSettings.feedbackSettings.feedbackDisplayTimeInMillis
        )
    /**
     * Movement-ended and don't-move infos clear the message currently shown. Any other info goes
     * through the configured feedbackMapping, and a blank mapping is dropped so it never reaches
     * the dispatcher.
     */
    val bioCaptureFeedbackListener: BioCaptureFeedbackListener =
        BioCaptureFeedbackListener { biocaptureInfo, _ ->

            when (biocaptureInfo) {
                BioCaptureInfo.DEVICE_MOVEMENT_ENDED,
                BioCaptureInfo.FACE_INFO_DONT_MOVE -> {
                    feedbackDispatcher.clearFeedback()
                }
                else -> {
                    val feedbackMapping = sceneSettings.feedbackSettings.feedbackMapping
                    feedbackMapping(biocaptureInfo).let { mappedFeedback ->
                        if (mappedFeedback.isNotBlank()) {
                            feedbackDispatcher.addFeedback(mappedFeedback)
                        }
                    }
                }
            }
        }
    /**
     * This is null when the device has no rotation-vector sensor, and handleVerticalTilt then
     * skips the tilt wait entirely.
     */
    private val deviceVerticalTiltDetector = createDeviceVerticalTiltDetector(sceneView.context)

    override fun prepareDrawer(scale: Scale2D) {
        sceneDrawer = FaceCaptureSceneDrawer(scale, sceneView)
    }

    override fun onTracking(trackingPoints: List<FaceTracking>) {
        // Only the first tracked face's preview rectangle sizes the scene. An empty list leaves
        // the scene as it was.
        if (trackingPoints.isNotEmpty()) {
            prepareScene(trackingPoints[0].previewRect)
        }
    }

    override fun captureSuccess(onDisplayFinish: () -> Unit) {
        // The dispatcher is stopped first so no queued feedback message appears over the result
        // display.
        feedbackDispatcher.stop()
        super.captureSuccess(onDisplayFinish)
    }

    override fun captureFailure(onDisplayFinish: () -> Unit) {
        feedbackDispatcher.stop()
        super.captureFailure(onDisplayFinish)
    }

    override fun captureTimeout(onDisplayFinish: () -> Unit) {
        feedbackDispatcher.stop()
        super.captureTimeout(onDisplayFinish)
    }

    protected fun startFeedbackDispatcher() {
        if (sceneSettings.feedbackSettings.showFeedback) {
            feedbackDispatcher.start()
        } else {
            sceneView.hideFeedback()
        }
    }

    /**
     * timeToUnlock is queried only when the handler is an IFaceCaptureHandler. A null result, a
     * value of zero or less, or disabled delay settings return at once without suspending.
     */
    protected suspend fun checkCaptureDelay() {
        (captureHandler as? IFaceCaptureHandler)?.timeToUnlock()?.let { captureDelay ->
            if (sceneSettings.captureDelaySettings.isEnabled && captureDelay > 0L) {
                startCaptureDelay(captureDelay)
            }
        }
    }

    private var delayTimer: TimerCountDown? = null

    private suspend fun startCaptureDelay(seconds: Long) {
        // This shadows the parameter with the same span in milliseconds, for example 3 seconds
        // becomes 3000 ms.
        val seconds = TimeUnit.SECONDS.toMillis(seconds)
        // The caller stays suspended until the timer's finish callback hides the countdown and
        // resumes it. Each tick passes the remaining time to the view together with the configured
        // message.
        suspendCoroutine<Unit> { continuation ->

            // Show the remaining delay on each tick and resume once it has elapsed
            delayTimer =
                TimerCountDown(
                    seconds,
                    {
                        sceneView.hideCaptureDelay()
                        continuation.resume(Unit)
                    },
                    {
                        sceneView.showCaptureDelay(
                            it,
                            sceneSettings.captureDelaySettings.message
                        )
                    }
                )

            delayTimer?.start()
        }
    }

    override fun stop() {
        // The delay timer and the tilt detector are released before the base controller stops.
        delayTimer?.cancel()
        deviceVerticalTiltDetector?.stop()
        super.stop()
    }

    protected suspend fun handleVerticalTilt() {
        // The tilt hint is shown only while the caller waits for a vertical reading. Nothing is
        // shown when the feature is off or no detector could be created.
        if (sceneSettings.verticalTiltFeedback.enabled) {
            deviceVerticalTiltDetector?.let {
                sceneView.showDeviceVerticalTiltFeedback()
                waitForVerticalPosition(deviceVerticalTiltDetector)
                sceneView.hideDeviceVerticalTiltFeedback()
            }
        }
    }

    private suspend fun waitForVerticalPosition(deviceVerticalTiltDetector: DeviceVerticalTiltDetector) = suspendCoroutine<Unit> { continuation ->
        deviceVerticalTiltDetector.start { position ->
            if (position == DevicePosition.VERTICAL) {
                // The coroutine resumes on the first VERTICAL reading, and the detector is stopped
                // so later readings cannot resume the same continuation again. A second resume
                // would throw IllegalStateException.
                continuation.resume(Unit)
                deviceVerticalTiltDetector.stop()
            }
        }
    }

    protected fun showStaticImageSuccess(onDisplayFinish: () -> Unit) {
        showResult(sceneSettings.resultSettings.successImageResourceId, sceneSettings.resultSettings.successImageSolidColor, onDisplayFinish)
    }

    protected fun showStaticImageFailure(onDisplayFinish: () -> Unit) {
        showResult(sceneSettings.resultSettings.failureImageResourceId, sceneSettings.resultSettings.failureImageSolidColor, onDisplayFinish)
    }

    private fun showResult(resultIcon: Int, color: Int, onDisplayFinish: () -> Unit) {
        // A duration of zero or less skips the icon entirely and finishes immediately.
        if (sceneSettings.resultSettings.resultDurationInMillis > 0L) {
            sceneView.showResultIcon(resultIcon,color) {
                // The display timer starts only once showResultIcon reports that the icon is
                // shown. After the configured duration the icon is hidden and onDisplayFinish
                // runs.
                Handler().postDelayed({
                    sceneView.hideResultIcon()
                    onDisplayFinish()
                }, sceneSettings.resultSettings.resultDurationInMillis)
            }
        } else {
            onDisplayFinish()
        }
    }

    override suspend fun beforePreviewStarted() {
        checkCaptureDelay()
    }

    override suspend fun onPreviewStarted() {
        // The tilt wait comes first, so feedback messages start only after the device is upright.
        handleVerticalTilt()
        startFeedbackDispatcher()
    }

    private fun createDeviceVerticalTiltDetector(context: Context): DeviceVerticalTiltDetector? {
        val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        val rotationProvider =
            if (sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR) != null) {
                SoftwareRotationProvider(sensorManager)
            } else {
                // This return exits the whole function from inside the if expression, so no
                // detector is built without a rotation-vector sensor.
                return null
            }
        return DeviceVerticalTiltDetector(rotationProvider)
    }
}
