package com.dramevik.capture.document.api

import com.dramevik.capture.document.api.model.CaptureFeedback
import com.dramevik.capture.document.api.model.CaptureResult
import com.dramevik.capture.document.api.model.DocumentImage
import com.dramevik.capture.document.api.model.MrzRecord
import com.dramevik.capture.document.api.model.TrackingData
import com.dramevik.capture.document.api.remote.CaptureFinalizer

/** Told how a capture ended: [com.dramevik.capture.document.api.model.Success] or a Failure. */
interface CaptureStateListener {
    fun onCaptureFinish(result: CaptureResult)
}

/** Told the hints for the holder of the document while it is captured. */
interface FeedbackListener {
    fun onFeedback(feedback: CaptureFeedback)
}

/** Told where a region of the document stands in the frame. */
interface TrackingListener {
    fun onTracking(trackingData: TrackingData)
}

/** Listener for captured document images. */
interface DocumentImageListener

/** Told the MRZ read on the document: its raw lines and the parsed record. */
interface MRZListener {
    fun onMRZRead(rawMrz: String, mrzRecord: MrzRecord)
}

/** Listener for the US driving licence (AAMVA) data. */
interface UsdlListener

/** Told the outcome of a remote capture, and the captured images with what to do next. */
interface RemoteListener {
    fun onResult(result: CaptureResult)

    fun onDocumentCaptured(images: List<DocumentImage>, captureFinalizer: CaptureFinalizer)
}

/** The listeners a use case gets when none is given: they ignore what they are told. */
object DefaultListeners {
    fun captureStateListener() = object : CaptureStateListener {
        override fun onCaptureFinish(result: CaptureResult) = Unit
    }

    fun feedbackListener() = object : FeedbackListener {
        override fun onFeedback(feedback: CaptureFeedback) = Unit
    }

    fun trackingListener() = object : TrackingListener {
        override fun onTracking(trackingData: TrackingData) = Unit
    }

    fun documentImageListener() = object : DocumentImageListener {}

    fun mrzListener() = object : MRZListener {
        override fun onMRZRead(rawMrz: String, mrzRecord: MrzRecord) = Unit
    }

    fun usdlListener() = object : UsdlListener {}

    fun remoteListener() = object : RemoteListener {
        override fun onResult(result: CaptureResult) = Unit

        override fun onDocumentCaptured(images: List<DocumentImage>, captureFinalizer: CaptureFinalizer) = Unit
    }
}
