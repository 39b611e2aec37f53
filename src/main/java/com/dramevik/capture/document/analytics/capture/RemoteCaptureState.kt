/*
 * Builds one RemoteCaptureEvent over a remote capture flow, replacing it with a modified copy at
 * each store call. flowStarted must come first because it creates the lateinit event. Each
 * duration comes from a Finished call that needs its matching Started call, otherwise
 * calculateTime throws. flowFinishedWithSuccess and flowFinishedWithFailure set the status and the
 * flow duration, then return the event for the caller to log.
 */
package com.dramevik.capture.document.analytics.capture

import com.dramevik.capture.document.analytics.event.EsfRead
import com.dramevik.capture.document.analytics.event.Error
import com.dramevik.capture.document.analytics.event.ImageQuality
import com.dramevik.capture.document.analytics.event.RemoteCaptureEvent
import com.dramevik.capture.document.analytics.event.Result
import com.dramevik.capture.document.analytics.event.Settings
import com.dramevik.capture.document.api.CaptureUseCase
import com.dramevik.capture.document.api.RemoteUseCase
import com.dramevik.capture.document.api.model.FailureType
import java.util.Date

internal class RemoteCaptureState(useCase: CaptureUseCase) {

    private lateinit var event: RemoteCaptureEvent

    /**
     * 0 means the start has not been registered, and calculateTime rejects it.
     */
    private var startCaptureTime: Long = 0
    private var startFlowTime: Long = 0
    private var startUploadTime: Long = 0

    private val mode: String = when (useCase) {
        is RemoteUseCase -> "CAPTURE_SDK_REMOTE_DOCUMENT"
    }

    /**
     * Returns elapsed milliseconds as an Int. For example, a start of 1000 read at 4250 gives
     * 3250.
     */
    private fun calculateTime(start: Long): Int {
        if (start == 0L) {
            throw IllegalStateException("Start time has not been registered.")
        }
        return (getCurrentTime() - start).toInt()
    }

    private fun getCurrentTime(): Long = System.currentTimeMillis()

    fun captureFinished() {
        val calculate = calculateTime(startCaptureTime)
        event = event.copy(captureDuration = calculate)
    }

    fun captureStarted() {
        startCaptureTime = getCurrentTime()
    }

    fun flowFinishedWithFailure(): RemoteCaptureEvent {
        val calculate = calculateTime(startFlowTime)
        event = event.copy(status = Result.FAILURE, flowDuration = calculate)
        return event
    }

    fun flowFinishedWithSuccess(): RemoteCaptureEvent {
        val calculate = calculateTime(startFlowTime)
        event = event.copy(status = Result.SUCCESS, flowDuration = calculate)
        return event
    }

    fun flowStarted() {
        // Starting a flow replaces any earlier event, so fields stored before this call are
        // discarded and only the mode is preset.
        event = RemoteCaptureEvent(
            mode = mode
        )
        startFlowTime = getCurrentTime()
    }

    fun increaseTriesCount() {
        // Counts attempts within the flow, one per call.
        event = event.copy(captureTries = event.captureTries + 1)
    }

    fun storeError(type: FailureType, errorCode: Int) {
        // The failure is stored by its enum name, and a later call overwrites an earlier error.
        val error = Error(type.name, errorCode)
        event = event.copy(error = error)
    }

    fun storeEsfRead(esfRead: EsfRead) {
        // Keeps only the read with the highest primary score
        event.esfRead?.let {
            // A tie keeps the earlier read. With 0.8 stored, a new 0.8 is ignored and a new 0.9
            // replaces it.
            if (it.primaryScore >= esfRead.primaryScore) {
                return
            }
        }
        event = event.copy(esfRead = esfRead)
    }

    fun storeFlipTime(flipTime: Int) {
        event = event.copy(flipDocumentTime = flipTime)
    }

    fun storeImageQuality(quality: ImageQuality) {
        // Appends to the event's existing list in place instead of making a copy.
        event.imagesQuality.add(quality)
    }

    fun storeIssuanceCountry(countryCode: String) {
        event = event.copy(issuanceCountry = countryCode)
    }

    fun storeIssuanceDate(date: Date) {
        event = event.copy(issuanceDate = date)
    }

    fun storeSettings(settings: Settings) {
        event = event.copy(settings = settings)
    }

    fun storeSidesToCapture(sides: List<String>) {
        event = event.copy(sides = sides)
    }

    fun storeVideoEnabled(videoEnabled: Boolean) {
        event = event.copy(videoEnabled = videoEnabled)
    }

    fun storeVideoSize(size: Int) {
        event = event.copy(videoSize = size)
    }

    /**
     * Requires uploadStarted beforehand, otherwise it throws.
     */
    fun uploadFinished() {
        val calculate = calculateTime(startUploadTime)
        event = event.copy(uploadDuration = calculate)
    }

    fun uploadStarted() {
        startUploadTime = getCurrentTime()
    }
}
