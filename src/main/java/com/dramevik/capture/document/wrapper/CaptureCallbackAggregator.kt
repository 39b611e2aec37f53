/*
 * Adapts document-capture engine events into the listener calls and analytics events of a capture
 * session. The engine reports through the DocumentCaptureListener overrides. MRZ lines gather in a
 * shared list until onCaptureReset parses them into one record, detections become tracking data,
 * and feedback codes are filtered before they reach the feedback listener. A ScanWatchdog built at
 * construction gets callbacks for a scanned first page, for the flip prompt and for completion;
 * completion restarts the session, reports success and logs the detection. onCaptureReady has to
 * run before onFirstPageScanned, because only it sets the capture manager.
 */
package com.dramevik.capture.document.wrapper

import com.dramevik.aamva.AAMVADecoder
import com.dramevik.capture.document.analytics.capture.CaptureLogger
import com.dramevik.capture.document.analytics.capture.CaptureState
import com.dramevik.capture.document.analytics.capture.CaptureStateFeedback
import com.dramevik.capture.document.analytics.event.Result
import com.dramevik.capture.document.api.CaptureUseCase
import com.dramevik.capture.document.api.model.CaptureFeedback
import com.dramevik.capture.document.api.model.DocumentRegion
import com.dramevik.capture.document.api.model.DocumentType
import com.dramevik.capture.document.api.model.Failure
import com.dramevik.capture.document.api.model.FailureType
import com.dramevik.capture.document.api.model.Gender
import com.dramevik.capture.document.api.model.MrzRecord
import com.dramevik.capture.document.api.model.Point
import com.dramevik.capture.document.api.model.Position
import com.dramevik.capture.document.api.model.Success
import com.dramevik.capture.document.api.model.TrackingData
import com.dramevik.capture.document.wrapper.utils.AndroidLogger
import com.dramevik.capture.document.wrapper.adjudication.model.EsfImageInfo
import com.dramevik.capture.document.wrapper.image.CaptureFeedbackCode
import com.dramevik.capture.document.wrapper.image.DocumentImage2
import com.dramevik.capture.document.wrapper.callback.image.DocumentPart
import com.dramevik.capture.document.wrapper.network.EsfFrameInfo
import com.dramevik.capture.document.wrapper.network.ScanWatchdog
import com.dramevik.capture.document.wrapper.image.CroppingPoints
import com.dramevik.capture.document.wrapper.processing.DocumentController
import com.dramevik.mrz.MrzParser
import com.dramevik.mrz.types.MrzSex
import java.util.ArrayList
import java.util.Calendar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class CaptureCallbackAggregator(
    private val listeners: Listeners,
    private val useCase: CaptureUseCase,
    aamvaDecoder: AAMVADecoder,
    timeoutCounter: TimeoutCounter,
    val sessionHandler: DocumentController?
) : DocumentCaptureListener {

    /**
     * Set only in onCaptureReady; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var captureManager: CaptureManager
    /**
     * Tracks the session's progress and builds the analytics events that saveEvent sends on
     * timeout and on success.
     */
    private val captureState = CaptureState(useCase)
    /**
     * IO scope that restartSession uses to start the session off the caller's thread.
     */
    private val coroutineScope = CoroutineScope(Dispatchers.IO)

    /**
     * MRZ lines stored at index lineNumber - 1; onCaptureReset empties the list after each parse.
     */
    private val mrzLines = ArrayList<String>()

    override fun onTimeout() {
        AndroidLogger.d("CallbackAggregator", "Timeout")
        // The failure goes to the listener first, and the timeout event is logged afterwards.
        listeners.captureStateListener.onCaptureFinish(
            Failure(
                FailureType.TIMEOUT, 1001,
                "Capture did not finish in time. Timeout occurred."
            )
        )
        //  Event logger
        saveEvent(captureState.feedbackOnTimeout())
    }

    override fun onCaptureReady(manager: CaptureManager) {
        AndroidLogger.d("CallbackAggregator", "Capture ready - start capture")
        // Stored before the capture starts, so that onFirstPageScanned can reach the manager.
        captureManager = manager
        manager.startCapture()
        captureState.captureStarted()
    }

    override fun onFeedback(feedback: CaptureFeedbackCode) {
        AndroidLogger.d("CallbackAggregator", "Internal feedback value: ${feedback.name}")
        // Codes that fail isValidFeedback are only logged and never reach the feedback listener.
        if (feedback.isValidFeedback())
            listeners.feedbackListener.onFeedback(feedback.toCaptureFeedback())
    }

    fun onFirstPageScanned() {
        AndroidLogger.d("CallbackAggregator", "First page of document scanned")
        captureManager.onFirstPageScanned()
    }

    override fun onEsfImageInfo(esfImageInfo: EsfImageInfo) {}

    override fun onImageData(rawData: ByteArray, stringData: String) {
        AndroidLogger.d("CallbackAggregator", "Barcode read: $stringData")
    }

    override fun onImageCaptured(image: DocumentImage2) {
        AndroidLogger.d("CallbackAggregator", "Document image captured")
    }

    override fun onProgress(mrzLine: String, lineNumber: Int) {
        AndroidLogger.d("CallbackAggregator", "Read MRZ line: $mrzLine, number: $lineNumber")
        // Line numbers are 1-based: append a new line, or replace an already read one
        if (lineNumber > mrzLines.size) {
            mrzLines.add(lineNumber - 1, mrzLine)
        } else {
            mrzLines[lineNumber - 1] = mrzLine
        }
    }

    override fun onCaptureReset() {
        AndroidLogger.d("CallbackAggregator", "MRZ reading finished")
        // The list is joined before parsing, and the same raw string is passed on to the listener.
        val rawMrzString = mrzLines.joinLines()
        val mrzRecord = MrzParser.parse(rawMrzString)
        val mrzRecordFormatted = MrzRecord(
            DocumentType.UNKNOWN,
            mrzRecord.nationality,
            mrzRecord.issuingCountry,
            mrzRecord.documentNumber,
            mrzRecord.givenNames,
            mrzRecord.surname,
            run { // age in full years as of today
                // Calendar months are 0-based while the record's run from 1, and the record's year
                // has two digits: a year of this century still to come is one of the last century.
                val dateOfBirth = Calendar.getInstance()
                // A year field of 85 becomes 2085, which lies ahead of the current year, so 1985
                // is used, while 05 gives 2005 and is kept.
                val year = 2000 + mrzRecord.dateOfBirth.year
                dateOfBirth.set(if (year > Calendar.getInstance().get(Calendar.YEAR)) year - 100 else year, mrzRecord.dateOfBirth.month - 1, mrzRecord.dateOfBirth.day)
                val now = Calendar.getInstance()
                var age = now.get(Calendar.YEAR) - dateOfBirth.get(Calendar.YEAR)
                // One year is taken off while this year's birthday is still to come. With a
                // birthday at month 5 day 20, the date month 5 day 19 gives the year difference
                // minus one.
                if (now.get(Calendar.MONTH) < dateOfBirth.get(Calendar.MONTH) ||
                    (now.get(Calendar.MONTH) == dateOfBirth.get(Calendar.MONTH) && now.get(Calendar.DAY_OF_MONTH) < dateOfBirth.get(Calendar.DAY_OF_MONTH))) {
                    age--
                }
                age
            },
            mrzRecord.dateOfBirth.toMrzDateString(),
            mrzRecord.expirationDate.toMrzDateString(),
            when (mrzRecord.sex) {
                MrzSex.Male -> Gender.MALE
                MrzSex.Female -> Gender.FEMALE
                MrzSex.Unspecified -> Gender.UNSPECIFIED
            })
        listeners.mrzListener.onMRZRead(rawMrzString, mrzRecordFormatted)

        // Cleared only after the listener has been called, so the next MRZ read starts from an
        // empty list.
        mrzLines.clear()
    }

    override fun onDocumentDetected(
        location: DocumentPart, point1: Point,
        point2: Point, point3: Point, point4: Point
    ) {
        // Only MRZ keeps its own region. The photo is reported as the whole document, and an
        // unknown part as UNKNOWN.
        val region: DocumentRegion = when (location) {
            DocumentPart.DATAPAGE -> DocumentRegion.DOCUMENT

            DocumentPart.MRZ -> DocumentRegion.MRZ

            DocumentPart.PHOTO -> DocumentRegion.DOCUMENT

            DocumentPart.UNKNOWN -> DocumentRegion.UNKNOWN
        }

        // The four corners go into Position in the order the engine gives them.
        val nativePosition = Position(point1, point2, point3, point4)
        val trackingData = TrackingData(region, nativePosition)
        AndroidLogger.d("CallbackAggregator", "Tracking: $trackingData")
        listeners.trackingListener.onTracking(trackingData)
    }

    override fun onQualityChanged(esfFrameInfo: EsfFrameInfo) {}

    override fun onCroppingPoints(points: CroppingPoints) {
        AndroidLogger.d("CallbackAggregator", "Cropping points received: (${points.topLeftX},${points.topLeftY}):(${points.bottomRightX},${points.bottomRightY})")
    }

    override fun onCaptureFinished() {
        AndroidLogger.d("CallbackAggregator", "onComponentCaptured")
    }

    private fun showFlipFeedback() {
        AndroidLogger.d("CallbackAggregator", "First page of document scanned")
        listeners.feedbackListener.onFeedback(CaptureFeedback.FLIP_DOCUMENT)
    }

    /**
     * The watchdog gets the first-page and flip handlers by reference, plus a completion block.
     * That block restarts the session, reports Success, and then logs the detection event.
     */
    init {

        ScanWatchdog(::onFirstPageScanned, ::showFlipFeedback) {
            restartSession()
            listeners.captureStateListener.onCaptureFinish(Success())
            notifyDocumentDetected()
        }
    }

    /**
     * Stop runs at once on the caller's thread, and start is launched on the IO scope, so it may
     * finish after the success report. With no sessionHandler, both steps do nothing.
     */
    private fun restartSession() {
        sessionHandler?.stop()
        coroutineScope.launch {
            sessionHandler?.start()
        }
    }

    /**
     * The detection is recorded on captureState before the finish feedback is taken from it.
     */
    private fun notifyDocumentDetected() {
        captureState.documentDetected()
        saveEvent(captureState.feedbackOnFinish(Result.SUCCESS))
    }

    /**
     * Used for both the timeout event and the success event, and hands each one to the shared
     * CaptureLogger instance.
     */
    private fun saveEvent(feedback: CaptureStateFeedback) {
        AndroidLogger.d("CallbackAggregator", "Saving event: $feedback")
        CaptureLogger.getInstance().logCapture(feedback)
    }
}
