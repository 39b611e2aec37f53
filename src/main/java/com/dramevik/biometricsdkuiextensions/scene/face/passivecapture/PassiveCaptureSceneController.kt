/*
 * Runs the passive face-capture scene: when the camera preview starts, it can show a centering
 * hint for one second, then waits for an optional on-screen countdown before starting the feedback
 * dispatcher and showing or hiding the overlay according to the settings. The countdown bridges a
 * callback timer into the suspending onPreviewStarted through a continuation that the timer's
 * finish callback resumes. Success, failure and timeout each defer to the base class, hide the
 * overlay and show a static result image, and stop cancels any running timer before the base class
 * stops.
 */
package com.dramevik.biometricsdkuiextensions.scene.face.passivecapture

import com.dramevik.biometricsdkuiextensions.scene.face.FaceCaptureSceneController
import com.dramevik.biometricsdkuiextensions.settings.face.passive.PassiveCaptureSettings
import com.dramevik.biometricsdkuiextensions.settings.face.passive.PassiveSceneSettings
import com.dramevik.biometricsdkuiextensions.ui.scene.view.SceneView
import com.dramevik.biometricsdkuiextensions.utils.TimerCountDown

import java.util.concurrent.TimeUnit

import kotlinx.coroutines.delay
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class PassiveCaptureSceneController(
        sceneView: SceneView,
        captureSettings: PassiveCaptureSettings
) : FaceCaptureSceneController(sceneView, captureSettings) {

    /**
     * The cast requires the capture settings to carry PassiveSceneSettings; any other type throws
     * ClassCastException at construction.
     */
    private val passiveSceneSettings = captureSettings.sceneSettings as PassiveSceneSettings

    private val CENTER_FACE = "Center your face in camera view"

    private val DELAY_TIME_BEFORE_START = TimeUnit.SECONDS.toMillis(1)

    private var timer: TimerCountDown? = null

    override fun captureSuccess(onDisplayFinish: () -> Unit) {
        super.captureSuccess(onDisplayFinish)
        sceneView.hideOverlay()
        showStaticImageSuccess(onDisplayFinish)
    }

    override fun captureFailure(onDisplayFinish: () -> Unit) {
        super.captureFailure(onDisplayFinish)
        sceneView.hideOverlay()

        showStaticImageFailure(onDisplayFinish)
    }

    override fun captureTimeout(onDisplayFinish: () -> Unit) {
        super.captureTimeout(onDisplayFinish)
        sceneView.hideOverlay()

        showStaticImageFailure(onDisplayFinish)
    }

    override suspend fun onPreviewStarted() {
        handleVerticalTilt()
        if (passiveSceneSettings.feedbackSettings.showFeedback) {
            sceneView.showFeedback(CENTER_FACE)
            // Suspends for 1000 ms so the hint stays visible before it is hidden.
            delay(DELAY_TIME_BEFORE_START)
            sceneView.hideFeedback()
        }
        // Order matters: the dispatcher and overlay start only after the countdown's continuation
        // resumes.
        startCountdown()
        startFeedbackDispatcher()
        showOverlay()
    }

    private suspend fun startCountdown() = suspendCoroutine<Unit> { continuation ->
        when {
            // Zero or negative seconds resumes at once, so no timer is created.
            passiveSceneSettings.countdownSettings.countdownSeconds <= 0 -> {
                continuation.resume(Unit)
            }
            else -> startCountdownTimer(continuation)
        }

    }

    private fun startCountdownTimer(continuation: Continuation<Unit>) {
        // Seconds become milliseconds, so 3 gives 3000.
        val timeMS = TimeUnit.SECONDS.toMillis(passiveSceneSettings.countdownSettings.countdownSeconds.toLong())
        timer = TimerCountDown(
                time = timeMS,
                onFinishListener = {
                    sceneView.hideFeedback()
                    continuation.resume(Unit)

                    sceneView.hideFeedback()
                },
                onTickListener = {
                    onTikListener(it)
                }
        ).apply {
            start()
        }
    }

    private fun showOverlay() {
        if (passiveSceneSettings.overlaySettings.showOverlay) sceneView.showOverlay()
        else sceneView.hideOverlay()
    }

    private fun onTikListener(it: Long) {
        // Each tick shows the configured text followed by a space and the value the timer passes
        // in.
        sceneView.showFeedback(passiveSceneSettings.countdownSettings.countdownText + " " + it)
    }

    override fun stop() {
        // timer is null when the countdown was skipped, and then nothing is cancelled.
        timer?.cancel()
        super.stop()
    }
}
