/*
 * Extracts biometric templates from a captured finger image through the supplied matcher handler.
 * It also keeps the session id, the finger capture state and a candidate list together for the
 * retry handling that uses them.
 */
package com.dramevik.capturesdk

import com.jalravik.mph_bio_sdk.android.sdk.morpholite.IBioMatcherHandler
import com.jalravik.mph_bio_sdk.android.sdk.morpholite.data.BiometricCandidate
import com.jalravik.mph_bio_sdk.android.sdk.morpholite.data.DetectBiometricsOptions
import com.jalravik.mph_bio_sdk.android.sdk.morpholite.data.templates.IMorphoTemplate
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.results.MorphoImage

internal class FingerTemplateDetector(
    internal val sessionId: Long,
    internal val matcherHandler: IBioMatcherHandler,
    internal val fingerCaptureState: FingerCaptureDataBuilder
) {

    /**
     * The candidates FingerCaptureRetryHandler enrols and matches against.
     */
    internal val candidates = ArrayList<BiometricCandidate>()

    /**
     * The options copy the image's own location and modality, so detection looks for that finger.
     * Null entries in the matcher's result are dropped.
     */
    fun detectTemplates(fingerImage: MorphoImage): List<IMorphoTemplate> {
        return matcherHandler.detectBiometric(DetectBiometricsOptions().apply {
            biometricLocation = fingerImage.biometricLocation
            biometricModality = fingerImage.biometricModality
        }, fingerImage).filterNotNull()
    }
}
