/*
 * Routes events from the document capture pipeline to the adjudication observer and to the public
 * listeners. It counts captured sides against a required count, asks for a flip between sides and
 * stops the controller once the last required side arrives. Quality frames are buffered until an
 * image info arrives, and then they are sent on together as one EsfRead. Timeouts are held back in
 * proportion to the sides already captured. PDF417 and MRZ detections are recorded in both the
 * mandatory rules and the capture state.
 */
package com.dramevik.capture.document.wrapper.adjudication

import android.content.pm.PackageManager
import com.dramevik.capture.document.analytics.event.EsfFramesInfo
import com.dramevik.capture.document.analytics.event.EsfRead
import com.dramevik.capture.document.api.model.CaptureFeedback
import com.dramevik.capture.document.api.model.DocumentImage
import com.dramevik.capture.document.api.model.Failure
import com.dramevik.capture.document.api.model.FailureType
import com.dramevik.capture.document.api.model.Success
import com.dramevik.capture.document.api.remote.CaptureFinalizer
import com.dramevik.capture.document.wrapper.CaptureManager
import com.dramevik.capture.document.wrapper.Listeners
import com.dramevik.capture.document.wrapper.isValidFeedback
import com.dramevik.capture.document.wrapper.toCaptureFeedback
import com.dramevik.capture.document.wrapper.capture.DocumentCaptureState
import com.dramevik.capture.document.wrapper.image.CaptureFeedbackCode
import com.dramevik.capture.document.wrapper.image.DocumentImage2 as CapturedDocumentImage
import com.dramevik.capture.document.wrapper.network.EsfFrameInfo as EsfFrame
import com.dramevik.capture.document.wrapper.network.FrameBuffer as EsfFrameCollector
import com.dramevik.capture.document.wrapper.processing.DocumentController
import com.dramevik.capture.document.wrapper.adjudication.model.EsfImageInfo
import com.dramevik.capture.document.wrapper.utils.AndroidLogger

internal class AdjudicationAggregator(
    private val videoRecorder: DocumentController,
    private val adjudicationHandler: CaptureObserver,
    private val finalizer: CaptureFinalizer,
    private val listeners: Listeners,
    private val documentCaptureState: DocumentCaptureState,
    private val mandatoryCapture: MandatoryCaptureRules
) : DocumentCaptureAdapter(), AdjudicationEvents {

    /**
     * Counts the timeouts held back so far; only restart sets it back to zero.
     */
    private var timeoutRetries: Int = 0
    private var capturedSides: Int = 0
    /**
     * Stays at zero until setRequiredSides is called, and restart does not clear it, so the value
     * carries over between restarts.
     */
    private var requiredSides: Int = 0
    /**
     * Holds quality frames between image infos; onEsfImageInfo empties it after each read.
     */
    private val esfFrameCollector = EsfFrameCollector()

    /**
     * The observer passed in must also be an AdjudicationFlow, otherwise construction fails with a
     * ClassCastException.
     */
    init {
        (adjudicationHandler as AdjudicationFlow).attachAggregator(this)
    }

    override fun restart() {
        timeoutRetries = 0
        capturedSides = 0
        esfFrameCollector.clear()
    }

    override fun setRequiredSides(sides: Int) {
        requiredSides = sides
    }

    @Throws(PackageManager.NameNotFoundException::class)
    override fun onImageCaptured(image: CapturedDocumentImage) {
        // With requiredSides 2, the first image gives 1 < 2 and sends FLIP_DOCUMENT, the second
        // gives 2 == 2 and stops the controller, and a third image falls through to the else
        // branch.
        capturedSides++
        when {
            capturedSides < requiredSides -> listeners.feedbackListener.onFeedback(CaptureFeedback.FLIP_DOCUMENT)
            capturedSides == requiredSides -> videoRecorder.stop()
            else -> Unit
        }
        // Extra images beyond the required count are never forwarded; with requiredSides still 0,
        // even the first image is dropped.
        if (capturedSides <= requiredSides)
            adjudicationHandler.onCaptureEvent(image)
    }

    override fun onEsfImageInfo(esfImageInfo: EsfImageInfo) {
        // Only the scores and timestamp of each buffered frame are kept; the other metrics are
        // zeroed, and corners and eyes are left null.
        val esfFramesInfo = esfFrameCollector.getFrames().map {
            EsfFramesInfo(
                primaryScore = it.primaryScore, secondaryScore = it.secondaryScore, timestamp = it.timestamp,
                integrity = .0, sharpness = .0, reflect = .0, lowlight = .0, occupancy = .0, dpi = .0, straight = .0,
                corners = null, eyes = null
            )
        }
        val esfRead = EsfRead(
            primaryScore = esfImageInfo.primaryScore, secondaryScore = esfImageInfo.secondaryScore, timestamp = esfImageInfo.timestamp,
            integrity = esfImageInfo.integrity, sharpness = esfImageInfo.sharpness, reflect = esfImageInfo.reflect, lowlight = esfImageInfo.lowlight,
            occupancy = esfImageInfo.occupancy, dpi = esfImageInfo.dpi, straight = esfImageInfo.straight, framesInfo = esfFramesInfo
        )
        // Clearing here means the next read carries only the frames reported after this image
        // info.
        esfFrameCollector.clear()
        adjudicationHandler.onEsfRead(esfRead)
    }

    override fun onQualityChanged(esfImageInfo: EsfFrame) {
        esfFrameCollector.addFrame(esfImageInfo)
    }

    override fun onFeedback(feedback: CaptureFeedbackCode) {
        // Every code is logged, but only codes that pass isValidFeedback reach the feedback
        // listener.
        AndroidLogger.d("AdjudicationAggregator", "Internal feedback value: ${feedback.name}")
        if (feedback.isValidFeedback()) {
            listeners.feedbackListener.onFeedback(feedback.toCaptureFeedback())
        }
    }

    override fun onTimeout() {
        // With one side captured, the first timeout is absorbed and the second is forwarded; with
        // no sides captured, the first timeout goes straight to the observer.
        if (timeoutRetries < capturedSides) {
            timeoutRetries++
        } else {
            adjudicationHandler.onTimeout()
        }
    }

    override fun onCaptureReady(manager: CaptureManager) {
        adjudicationHandler.setCaptureManager(manager)
    }

    override fun onFailure(type: FailureType, errorCode: Int, message: String?) {
        // A null message is replaced by a default text, so the listener always gets a non-null
        // message.
        listeners.remoteListener.onResult(
            Failure(
                errorType = type,
                errorCode = errorCode,
                errorMessage = message ?: "Adjudication flow could not be finished."
            )
        )
    }

    override fun onCompleted() {
        listeners.remoteListener.onResult(Success())
    }

    override fun onDocumentsCaptured(images: List<DocumentImage>) {
        // The finalizer is handed over together with the images, so the listener can finish the
        // remote step.
        listeners.remoteListener.onDocumentCaptured(images, finalizer)
    }

    override fun onImageData(rawData: ByteArray, stringData: String) {
        // The raw and string data are not used; this method only marks a PDF417 read, and that
        // mark stays pending in the rules until it is committed.
        mandatoryCapture.onPdf417Detected()
        documentCaptureState.markPdf417Detected()
    }

    override fun onCaptureReset() {
        // This method marks an MRZ read in both places; as with PDF417, the rules keep it pending
        // until commitPendingCaptures.
        mandatoryCapture.onMrzDetected()
        documentCaptureState.markMrzDetected()
    }

}
