/*
 * Runs the cross-matching retry loop of a finger capture. enrollCandidate stores the templates of
 * one set of images as a candidate in the verifier's shared list. authenticateImages matches a
 * later set against those candidates, then reports success, asks the listener for another capture,
 * or reports failure once maxAttempts is reached. captureAttempts is the only state kept between
 * calls.
 */
package com.dramevik.capturesdk

import com.dramevik.smartsdk.analytics.EventType
import com.dramevik.smartsdk.analytics.LoggingManager
import com.dramevik.smartsdk.analytics.Result
import com.dramevik.smartsdk.capture.FingerCaptureResult
import com.jalravik.mph_bio_sdk.android.sdk.morpholite.data.AuthenticationOptions
import com.jalravik.mph_bio_sdk.android.sdk.morpholite.data.BiometricCandidate
import com.jalravik.mph_bio_sdk.android.sdk.morpholite.data.BiometricReference
import com.jalravik.mph_bio_sdk.android.sdk.morpholite.results.AuthenticationStatus
import com.jalravik.mph_bio_sdk.android.sdk.morpholite.results.IAuthenticationResult
import com.jalravik.mph_bio_sdk.android.sdk.msc.FingerCaptureHandler
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.BiometricModality
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.results.MorphoImage
import java.util.UUID

internal class FingerCaptureRetryHandler(
    private val maxAttempts: Int,
    private val fingerVerifier: FingerTemplateDetector,
    private val listener: FingerCaptureListener
) {

    /**
     * Must be assigned before authenticateImages reaches a successful match, since it is read
     * there. It is then replaced by a copy carrying the match score.
     */
    lateinit var fingerCaptureResult: FingerCaptureResult
    private val initialCount = 1
    /**
     * Counts the capture in progress, starting at 1. With maxAttempts 3, failures at counts 1 and
     * 2 trigger retries and a failure at count 3 reports failure. It returns to 1 after a success
     * or a final failure.
     */
    private var captureAttempts = initialCount
    private val logTag = FingerCaptureRetryHandler::class.toString()

    /**
     * Needs at least one image, because size - 1 ends the sublist. Each call appends one more
     * candidate to the list that authenticateImages walks.
     */
    fun enrollCandidate(morphoImages: List<MorphoImage>) {
        val candidate = BiometricCandidate(BiometricModality.FRICTION_RIDGE)
        // Every image except the last one contributes templates
        for (image in morphoImages.subList(0, morphoImages.size - 1)) {
            val detectedTemplates = fingerVerifier.detectTemplates(image)
            candidate.addTemplates(detectedTemplates)
        }
        fingerVerifier.candidates.add(candidate)
    }

    fun authenticateImages(morphoImages: List<MorphoImage>) {
        val reference = BiometricReference(UUID.randomUUID(), BiometricModality.FRICTION_RIDGE)
        for (image in morphoImages.subList(0, morphoImages.size - 1)) {
            val detectedTemplates = fingerVerifier.detectTemplates(image)
            reference.addTemplates(detectedTemplates)
        }

        // Starts as a failure with score 0. With no candidates, the loop is skipped, no event is
        // tracked and the failure branch below runs.
        var result: IAuthenticationResult =
                AuthenticationResult(
                        0,
                        AuthenticationStatus.FAILURE)
        val options =
                AuthenticationOptions()
        options.setThreshold(fingerVerifier.sessionId)


        // Candidates are tried in list order, and each try tracks an event with its score. The
        // first success ends the loop, so result holds that success or the last failure.
        for (candidate in fingerVerifier.candidates) {
            result = fingerVerifier.matcherHandler.authenticate(options, candidate, reference)
            if (result.status == AuthenticationStatus.SUCCESS) {
                EventFactory.EventBuilders.createFingerCrossMatchingEvent(
                        Result.SUCCESS,
                        fingerVerifier.fingerCaptureState.build(),
                        result.score)
                        .trackEvent()
                break
            } else {
                EventFactory.EventBuilders.createFingerCrossMatchingEvent(
                        Result.FAILURE,
                        fingerVerifier.fingerCaptureState.build(),
                        result.score)
                        .trackEvent()
            }
        }
        when (result.status) {
            AuthenticationStatus.SUCCESS -> {
                // The match score is stored as the capture result's quality score before it is
                // passed to the listener.
                val updatedFingerCaptureResult =
                        fingerCaptureResult.copy(qualityScore = result.score.toDouble())
                fingerCaptureResult = updatedFingerCaptureResult

                // Only works when the listener is a FingerCaptureHandler.CaptureListener; any
                // other listener makes this cast throw ClassCastException.
                val handler = listener as FingerCaptureHandler.CaptureListener
                handler.onCaptureSuccess(
                        ArrayList(morphoImages),
                        updatedFingerCaptureResult)

                captureAttempts = initialCount // Resetting captureAttempts
            }
            else -> {
                // Before the limit, the listener resets the capture and these images are enrolled
                // as a further candidate.
                if (captureAttempts < maxAttempts) {
                    retryCapture()
                    enrollCandidate(morphoImages)
                } else {
                    val handler = listener as FingerCaptureHandler.CaptureListener
                    handler.onCaptureFailure()
                    captureAttempts = initialCount // Resetting captureAttempts
                }
            }
        }
    }

    private fun retryCapture() {
        val handler = listener as FingerCaptureHandler.CaptureListener
        handler.updateCaptureAttempts()
        handler.resetCapture()
        captureAttempts++
    }
}

/** Sends this capture event's data to the analytics, when they are enabled. */
private fun Any.trackEvent() {
    // Nothing is sent while LoggingManager.enabled is false. Otherwise the receiver is tracked
    // under the capture event name.
    if (LoggingManager.enabled) {
        LoggingManager.logger.track(EventType.CAPTURE.eventName, this)
    }
}
