/*
 * Builds and saves one CAPTURE analytics event per document capture, either a failure or a
 * success. The setters gather the capture flag, the dat file list, the attempt number and the last
 * error; the flag and the list go into a DocumentConfigBuilder session. Each report first calls
 * prepareAttempt, which pushes the attempt number into the companion SuiteParameters and copies
 * its capture-data builder's group uuid and attempt number into the session. It then stops the
 * stopwatch, stores the elapsed time, builds the session, maps its mode to a string and hands the
 * event to LoggingManager.
 */
package com.dramevik.capturesdk

import com.dramevik.plugin.core.features.configuration.document.DocumentMode
import com.dramevik.smartsdk.analytics.EventType
import com.dramevik.smartsdk.analytics.LoggingManager
import com.dramevik.smartsdk.analytics.event.DocumentCaptureFailure
import com.dramevik.smartsdk.analytics.event.DocumentCaptureSuccess
import com.jalravik.mph_bio_sdk.android.sdk.msc.document.data.DocumentCaptureError

/**
 * The stopwatch is supplied by the caller and is stopped by whichever report runs.
 */
internal class DocumentCaptureEventReporter(
    internal val durationCounter: Stopwatch,
) {

    internal val session = DocumentConfigBuilder()
    private var attemptNumber = 0
    /**
     * When set, it turns a later reportSuccess into a failure report carrying this error.
     */
    private var lastError: DocumentCaptureError? = null
    internal var successReported = false

    fun setLastError(error: DocumentCaptureError) {
        lastError = error
    }

    fun setAttemptNumber(attemptNumber: Int) {
        this.attemptNumber = attemptNumber
    }

    fun setCaptureFlag(flag: Boolean) {
        session.enabled(flag)
    }

    fun setDatFiles(datFiles: List<String>) {
        session.tags(datFiles)
    }

    fun reportFailure(error: DocumentCaptureError) {
        prepareAttempt()
        // Stopping before reading elapsedTime makes the reported duration end at the moment of
        // reporting.
        durationCounter.stop()
        session.timeout(durationCounter.elapsedTime())
        val finishedSession = session.build()
        val event = AnalyticsEvent(
            type = EventType.CAPTURE,
            data = DocumentCaptureFailure(
                mode = when (finishedSession.mode) {
                    DocumentMode.READ_MRZ -> "MRZ"
                    DocumentMode.READ_MRZ_DOCUMENT_IMAGE_MEDIUM -> "MRZ_IMAGE_MEDIUM"
                    DocumentMode.QR_CODE -> "BARCODE"
                    DocumentMode.QR_CODE_PDF_417 -> "BARCODE_PDF417"
                    DocumentMode.CAPTURE_DOCUMENT_IMAGE_BARCODE_VERY_LOW_ID1 -> "BARCODE_VERYLOW_ID1"
                    DocumentMode.CAPTURE_DOCUMENT_IMAGE_VERY_LOW_ID -> "VERYLOW_ID"
                    DocumentMode.CAPTURE_DOCUMENT_IMAGE_VERY_LOW_ID1 -> "VERYLOW_ID1"
                    DocumentMode.CAPTURE_DOCUMENT_IMAGE_MRZ_MEDIUM_VERYLOW_ID -> "MRZ_MEDIUM_VERYLOW_ID"
                },
                captureError = error.name,
                stillShoot = finishedSession.stillShoot,
                duration = finishedSession.duration,
                attemptGroupUuid = finishedSession.attemptGroupUuid,
                attemptNumber = finishedSession.attemptNumber,
                datFiles = finishedSession.datFiles
            )
        )
        LoggingManager.save(event)
    }

    fun reportSuccess() {
        // A stored error wins, so a success call after any setLastError reports that failure and
        // returns without a success event.
        this.lastError?.let {
            reportFailure(it)
            return
        }

        if (!successReported) {
            prepareAttempt()
            // This runs after prepareAttempt has copied the old builder's uuid and attempt number
            // into the session, so this event keeps them, and later prepareAttempt calls read from
            // the new builder.
            suiteParameters.captureDataBuilder = DocumentCaptureDataBuilder()
            durationCounter.stop()
            session.timeout(durationCounter.elapsedTime())
            val finishedSession = session.build()
            val event = AnalyticsEvent(
                EventType.CAPTURE,
                DocumentCaptureSuccess(
                    mode = when (finishedSession.mode) {
                        DocumentMode.READ_MRZ -> "MRZ"
                        DocumentMode.READ_MRZ_DOCUMENT_IMAGE_MEDIUM -> "MRZ_IMAGE_MEDIUM"
                        DocumentMode.QR_CODE -> "BARCODE"
                        DocumentMode.QR_CODE_PDF_417 -> "BARCODE_PDF417"
                        DocumentMode.CAPTURE_DOCUMENT_IMAGE_BARCODE_VERY_LOW_ID1 -> "BARCODE_VERYLOW_ID1"
                        DocumentMode.CAPTURE_DOCUMENT_IMAGE_VERY_LOW_ID -> "VERYLOW_ID"
                        DocumentMode.CAPTURE_DOCUMENT_IMAGE_VERY_LOW_ID1 -> "VERYLOW_ID1"
                        DocumentMode.CAPTURE_DOCUMENT_IMAGE_MRZ_MEDIUM_VERYLOW_ID -> "MRZ_MEDIUM_VERYLOW_ID"
                    },
                    stillShoot = finishedSession.stillShoot,
                    duration = finishedSession.duration,
                    attemptGroupUuid = finishedSession.attemptGroupUuid,
                    attemptNumber = finishedSession.attemptNumber,
                    datFiles = finishedSession.datFiles
                )
            )
            LoggingManager.save(event)
        }
    }

    fun prepareAttempt() {
        // Writes this reporter's attempt number into the shared SuiteParameters before its builder
        // values are read back.
        val captureSession = suiteParameters.apply {
            setAttemptNumber(attemptNumber)
        }
        session.apply {
            label(captureSession.captureDataBuilder.attemptGroupUuid)
            maxAttempts(captureSession.captureDataBuilder.attemptNumber)
        }
    }

    companion object {
        /**
         * As a companion value, it is one instance shared by every reporter, so its builder
         * outlives any single capture.
         */
        private val suiteParameters = SuiteParameters()
    }
}
