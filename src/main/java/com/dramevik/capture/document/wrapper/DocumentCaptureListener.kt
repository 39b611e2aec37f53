/*
 * Defines the callbacks a document-capture session reports to, extending `CaptureReadyObserver`.
 * They cover per-frame feedback, ESF analytics and quality changes, document location and cropping
 * points, captured images and raw image data, MRZ progress, and the lifecycle events finish, reset
 * and timeout.
 */
package com.dramevik.capture.document.wrapper

import android.content.pm.PackageManager
import com.dramevik.capture.document.api.model.Point
import com.dramevik.capture.document.wrapper.adjudication.model.EsfImageInfo
import com.dramevik.capture.document.wrapper.callback.image.DocumentPart
import com.dramevik.capture.document.wrapper.image.CroppingPoints
import com.dramevik.capture.document.wrapper.image.CaptureFeedbackCode
import com.dramevik.capture.document.wrapper.image.DocumentImage2
import com.dramevik.capture.document.wrapper.network.EsfFrameInfo

internal interface DocumentCaptureListener : CaptureReadyObserver {
    fun onFeedback(feedback: CaptureFeedbackCode)

    /**
     * Receives the engine's ESF analytics of a coded document, separately from the feedback values
     * passed to onFeedback.
     */
    fun onEsfImageInfo(esfImageInfo: EsfImageInfo)

    /**
     * Reports which document part was located, together with the four corner points A to D.
     */
    fun onDocumentDetected(
        location: DocumentPart,
        pointA: Point,
        pointB: Point,
        pointC: Point,
        pointD: Point
    ): Unit

    fun onCroppingPoints(points: CroppingPoints)

    /**
     * Implementations may throw `PackageManager.NameNotFoundException`. The annotation makes that
     * checked exception visible to Java callers.
     */
    @Throws(PackageManager.NameNotFoundException::class)
    fun onImageCaptured(image: DocumentImage2)

    fun onCaptureFinished()

    fun onCaptureReset()

    /**
     * A separate callback from `onCaptureFinished`, so implementations can tell a timeout apart
     * from a normal finish.
     */
    fun onTimeout()

    /**
     * Progress is reported per MRZ line, numbered from 1.
     */
    fun onProgress(mrzLine: String, lineNumber: Int)

    /**
     * Delivers encoded image bytes together with the name of the zone they belong to.
     */
    fun onImageData(image: ByteArray, zoneName: String)

    fun onQualityChanged(esfFrameInfo: EsfFrameInfo)
}
