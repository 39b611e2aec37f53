/*
 * Thin entry points that each build a worker or an action around a LivenessActivity and run it.
 * Results travel as (body, HTTP code) lists, and the authentication and facial results reach their
 * handlers through runOnUiThread.
 */
package com.dramevik.portail_citoyen_android.activities

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import kotlin.jvm.internal.Ref

/**
 * The steps of the face check after the capture: the authentication by the liveness score, the
 * enrolment with the operation code and the photo, their results, the report of an abandoned
 * authentication, and the retry and settings actions of its popups.
 */
internal suspend fun authentResult(activity: LivenessActivity, score: Long) =
    LivenessAuthentResultCoroutine(Ref.ObjectRef(), activity, score).run()

/**
 * The corrected photo is passed straight to LivenessOperationCodeCoroutine, which does the
 * enrolment work.
 */
internal suspend fun enrollmentResult(activity: LivenessActivity, photoCorrected: String) =
    LivenessOperationCodeCoroutine(activity, photoCorrected).run()

/**
 * A null operation becomes [null, "0"], the no-answer value that LivenessNetworkRetryAction stands
 * for.
 */
internal fun sendFacialResult(operation: List<String?>?, activity: LivenessActivity, photoCorrected: String) =
    activity.runOnUiThread { activity.handleFacialResponse(operation ?: listOf(null, "0"), photoCorrected) }

/** Hands the authentication's (body, HTTP code) result on to its screen. */
internal class LivenessSetAuthentResult(
    private val responseAuthent: Ref.ObjectRef<List<String?>>,
    private val activity: LivenessActivity
) {
    /**
     * element is read when the posted block runs, not when run is called, so a value set in
     * between is the one handed on.
     */
    fun run() = activity.runOnUiThread { activity.handleAuthentResponse(responseAuthent.element) }
}

/**
 * Not a suspend function: the cancel report is started by running CancelBeforeLivenessCoroutine
 * directly.
 */
internal fun authentFailedSubmit(activity: LivenessActivity) = CancelBeforeLivenessCoroutine(activity).run()

/**
 * Builds a one-off LivenessDetectionRetryAction and invokes it immediately.
 */
internal fun onSuccessErrorCallback(activity: LivenessActivity) = LivenessDetectionRetryAction(activity)()

/**
 * Error events go through RetryLiveness, not through the liveness retry action classes.
 */
internal fun onErrorEventAction(activity: LivenessActivity) = RetryLiveness(activity)()

/**
 * Builds a "package:" URI from packageName, so the system opens this app's own details page.
 */
internal fun LivenessActivity.openSettingsAction() =
    startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null)))

/**
 * When the camera is off, the user is sent to that details page.
 */
internal fun cameraDisabledCallback(activity: LivenessActivity) = activity.openSettingsAction()
