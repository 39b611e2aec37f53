package com.dramevik.capture.document.wrapper

import android.content.pm.PackageManager
import com.dramevik.capture.document.api.model.Point
import com.dramevik.capture.document.wrapper.capture.model.CapturedImage
import com.dramevik.capture.document.wrapper.capture.model.DetectedDocumentType
import com.dramevik.capture.document.wrapper.capture.model.Feedback
import com.dramevik.capture.document.wrapper.engine.QualityLevel
import com.dramevik.capture.document.wrapper.engine.result.CroppedDocument
import com.dramevik.capture.document.wrapper.remote.model.RemoteEvent

/**
 * Callbacks raised during a document capture session, from live feedback through detection,
 * cropping and final capture.
 */
internal interface DocumentCaptureListener2 : CaptureReadyObserver {

    fun onFeedback(feedback: Feedback)
    /**
     * Receives remote events, separately from the local Feedback values passed to onFeedback.
     */
    fun onFeedback2(feedback: RemoteEvent)
    /**
     * The four corner points describe the quadrilateral of the detected document in the frame.
     */
    fun onDocumentDetected(
        documentType: DetectedDocumentType,
        pointA: Point,
        pointB: Point,
        pointC: Point,
        pointD: Point
    ): Unit
    fun onDocumentCropped(documentType: CroppedDocument)
    /**
     * Implementations may throw NameNotFoundException while handling the captured image.
     */
    @Throws(PackageManager.NameNotFoundException::class)
    fun onImageCaptured(image: CapturedImage)
    fun onCaptureFinished()
    fun onCaptureReset()
    fun onTimeout()
    /**
     * Progress is reported per uid, so several items can report at once.
     */
    fun onProgress(uid: String, progress: Int)
    fun onImageData(image: ByteArray, zoneName: String)
    fun onQualityChanged(qualityLevel: QualityLevel)
}
