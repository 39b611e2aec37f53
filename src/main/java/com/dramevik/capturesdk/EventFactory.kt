/*
 * Builds analytics payloads for authentication, capture failure, identification and face and
 * finger capture results. The top-level methods wrap each payload in an AnalyticsEvent tagged with
 * an EventType, while the nested EventBuilders return the bare payload chosen by the result status
 * and leave any wrapping to the caller. Capture options pass through EventInfoMapper.map to fill
 * the mode field. No state is held, so the methods may be called in any order.
 */
package com.dramevik.capturesdk

import com.dramevik.smartsdk.analytics.EventType
import com.dramevik.smartsdk.analytics.Result
import com.dramevik.smartsdk.analytics.event.Authentication
import com.dramevik.smartsdk.analytics.event.CaptureFailure
import com.dramevik.smartsdk.analytics.event.DocumentCaptureFailure
import com.dramevik.smartsdk.analytics.event.FaceCaptureError
import com.dramevik.smartsdk.analytics.event.FaceCaptureFailure
import com.dramevik.smartsdk.analytics.event.FaceCaptureSuccess
import com.dramevik.smartsdk.analytics.event.FingerCapture
import com.dramevik.smartsdk.analytics.event.FingerCaptureFailure
import com.dramevik.smartsdk.analytics.event.FingerCrossMatchingCapture
import com.dramevik.smartsdk.analytics.event.FingerCrossMatchingCaptureFailure
import com.dramevik.smartsdk.analytics.event.Identification
import com.dramevik.smartsdk.analytics.event.OvalSize
import com.jalravik.mph_bio_sdk.android.sdk.morpholite.results.IIdentificationCandidate
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.BiometricModality
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.CaptureError
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.FaceCaptureOptions
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.ICaptureOptions
import com.jalravik.mph_bio_sdk.android.sdk.msc.document.data.DocumentCaptureOptions

object EventFactory {

    @JvmStatic
    fun createAuthenticationEvent(authentication: Authentication): AnalyticsEvent {
        return AnalyticsEvent(EventType.AUTHENTICATION, authentication)
    }

    @JvmStatic
    fun createCaptureFailureEvent(
        captureOptions: ICaptureOptions,
        captureDuration: Long,
        error: CaptureError,
        attemptGroupUuid: String,
        attemptNumber: Int,
        datFiles: List<String>
    ): AnalyticsEvent {
        // Branches are tested in order: FaceCaptureOptions get the face payload with the liveness
        // security level, DocumentCaptureOptions get the document payload with the single-shot
        // flag, and any other options fall back to the generic failure payload. Every branch
        // records Result.FAILURE and stores the error by its enum name rather than the enum
        // itself.
        return when (captureOptions) {
            is FaceCaptureOptions ->
                AnalyticsEvent(EventType.CAPTURE, FaceCaptureError(EventInfoMapper.map(captureOptions), captureOptions.faceLivenessSecurityLevel ,error.name, Result.FAILURE, captureDuration, attemptGroupUuid, attemptNumber, datFiles))
            is DocumentCaptureOptions ->
                AnalyticsEvent(EventType.CAPTURE, DocumentCaptureFailure(EventInfoMapper.map(captureOptions), error.name, captureOptions.isSingleShootCaptureEnabled, Result.FAILURE, captureDuration, attemptGroupUuid, attemptNumber, datFiles))
            else ->
                AnalyticsEvent(EventType.CAPTURE, CaptureFailure(EventInfoMapper.map(captureOptions), error.name, Result.FAILURE, captureDuration, attemptGroupUuid, attemptNumber, datFiles))
        }
    }

    /**
     * Candidates, status and modality are passed through unchanged, and the event type here is
     * always IDENTIFICATION.
     */
    @JvmStatic
    fun createIdentificationEvent(
        candidates: List<IIdentificationCandidate>,
        status: Result,
        identificationDuration: Long,
        modality: BiometricModality,
        datFiles: List<String>
    ): AnalyticsEvent {
        return AnalyticsEvent(
            EventType.IDENTIFICATION, Identification(candidates, status, identificationDuration, modality, datFiles)
        )
    }

    /**
     * Unlike the outer methods these return Any, not AnalyticsEvent, so the caller must know or
     * check which payload type it gets back.
     */
    object EventBuilders {
        @JvmStatic
        fun createFaceCaptureEvent(
            captureStatus: Result,
            code: CaptureError,
            faceCaptureData: FaceCaptureData,
            serverAnalysis: Boolean
        ): Any =
            when (captureStatus) {
                // Both SUCCESS and SERVER_ANALYSIS build a success payload, but its reported
                // status comes from serverAnalysis, not from captureStatus: SERVER_ANALYSIS with
                // serverAnalysis false is reported as SUCCESS, and SUCCESS with serverAnalysis
                // true as SERVER_ANALYSIS.
                Result.SUCCESS, Result.SERVER_ANALYSIS ->
                    FaceCaptureSuccess(
                        mode = EventInfoMapper.map(faceCaptureData.captureOptions),
                        if (serverAnalysis) Result.SERVER_ANALYSIS else Result.SUCCESS,
                        faceCaptureData.mfacs,
                        faceCaptureData.captureDuration,
                        faceCaptureData.imageCount,
                        faceCaptureData.phoneMovements,
                        faceCaptureData.noFaceMovements,
                        faceCaptureData.ambientLighting,
                        faceCaptureData.attemptGroupUuid,
                        faceCaptureData.attemptNumber,
                        faceCaptureData.captureOptions.faceLivenessSecurityLevel.name,
                        faceCaptureData.datFiles,
                        serverAnalysis,
                        // The oval size is only reported for one liveness mode
                        when (faceCaptureData.captureOptions.liveness?.ordinal) {
                            // Only a liveness whose ordinal is 4 attaches d1 and d2 as the oval
                            // size; a null liveness gives a null ordinal and so no oval size. The
                            // test depends on the enum's declaration order, so reordering its
                            // constants changes which mode reports the oval.
                            4 -> OvalSize(
                                d1 = faceCaptureData.d1,
                                d2 = faceCaptureData.d2
                            )
                            else -> null
                        }
                    )
                // The failure payload keeps the passed captureStatus and error code and carries no
                // image count or oval size; the remaining arguments are positional, so their order
                // must match the constructor.
                Result.FAILURE ->
                    FaceCaptureFailure(
                        mode = EventInfoMapper.map(faceCaptureData.captureOptions),
                        faceCaptureData.mfacs,
                        captureError = code,
                        captureStatus,
                        faceCaptureData.captureDuration,
                        faceCaptureData.phoneMovements,
                        faceCaptureData.noFaceMovements,
                        faceCaptureData.ambientLighting,
                        faceCaptureData.attemptGroupUuid,
                        faceCaptureData.attemptNumber,
                        faceCaptureData.captureOptions.faceLivenessSecurityLevel.name,
                        faceCaptureData.datFiles,
                        serverAnalysis
                    )
            }

        @JvmStatic
        fun createFingerCaptureEvent(
            captureStatus: Result,
            code: CaptureError,
            fingerCaptureData: FingerCaptureData
        ): Any =
            when (captureStatus) {
                // The finger count is the size of locationToQuality, so a map with four entries
                // reports four; only SUCCESS and FAILURE build a finger payload.
                Result.SUCCESS -> FingerCapture(
                    fingerCaptureData.mode,
                    fingerCaptureData.locationToQuality.size,
                    captureStatus,
                    fingerCaptureData.captureDuration,
                    fingerCaptureData.locationToQuality,
                    EventType.CAPTURE,
                    fingerCaptureData.livenessInfoMapping,
                    fingerCaptureData.attemptGroupUuid,
                    fingerCaptureData.attemptNumber,
                    fingerCaptureData.maxNumberOfCaptures,
                    fingerCaptureData.datFiles
                )
                Result.FAILURE -> FingerCaptureFailure(
                    fingerCaptureData.mode,
                    captureError = code,
                    fingerCaptureData.locationToQuality.size,
                    captureStatus,
                    fingerCaptureData.captureDuration,
                    fingerCaptureData.locationToQuality,
                    EventType.CAPTURE,
                    fingerCaptureData.livenessInfoMapping,
                    fingerCaptureData.attemptGroupUuid,
                    fingerCaptureData.attemptNumber,
                    fingerCaptureData.maxNumberOfCaptures,
                    fingerCaptureData.datFiles
                )
                else -> ""
            }

        @JvmStatic
        fun createFingerCrossMatchingEvent(
            captureStatus: Result,
            fingerCaptureData: FingerCaptureData,
            crossMatchingCaptureDuration: Long
        ): Any =
            when (captureStatus) {
                // This constructor takes datFiles before the threshold and maxNumberOfCaptures,
                // unlike FingerCapture, so positional arguments must not be copied across from the
                // plain finger builder.
                Result.SUCCESS -> FingerCrossMatchingCapture(
                    fingerCaptureData.mode,
                    fingerCaptureData.locationToQuality.size,
                    captureStatus,
                    fingerCaptureData.captureDuration,
                    fingerCaptureData.locationToQuality,
                    EventType.CAPTURE,
                    fingerCaptureData.livenessInfoMapping,
                    fingerCaptureData.attemptGroupUuid,
                    fingerCaptureData.attemptNumber,
                    fingerCaptureData.datFiles,
                    fingerCaptureData.crossmatchingThreshold,
                    fingerCaptureData.maxNumberOfCaptures,
                    crossMatchingCaptureDuration
                )
                // The error is always CROSSMATCHING_AUTHENTICATION because this builder takes no
                // error code; the cross-matching duration is passed separately from the capture
                // duration held in fingerCaptureData.
                Result.FAILURE -> FingerCrossMatchingCaptureFailure(
                    fingerCaptureData.mode,
                    captureError = CaptureError.CROSSMATCHING_AUTHENTICATION,
                    fingerCaptureData.locationToQuality.size,
                    captureStatus,
                    fingerCaptureData.captureDuration,
                    fingerCaptureData.locationToQuality,
                    EventType.CAPTURE,
                    fingerCaptureData.livenessInfoMapping,
                    fingerCaptureData.attemptGroupUuid,
                    fingerCaptureData.attemptNumber,
                    fingerCaptureData.datFiles,
                    fingerCaptureData.crossmatchingThreshold,
                    fingerCaptureData.maxNumberOfCaptures,
                    crossMatchingCaptureDuration
                )
                else -> ""
            }
    }
}
