/*
 * Gives no-op bodies to four DocumentCaptureListener callbacks, so a subclass overrides only the
 * ones it handles; detected corners, MRZ progress, cropping points and the finish signal are
 * otherwise dropped.
 */
package com.dramevik.capture.document.wrapper.adjudication

import com.dramevik.capture.document.api.model.Point
import com.dramevik.capture.document.wrapper.DocumentCaptureListener
import com.dramevik.capture.document.wrapper.image.CroppingPoints
import com.dramevik.capture.document.wrapper.callback.image.DocumentPart

/**
 * Adapter with empty implementations of the [DocumentCaptureListener] callbacks.
 */
internal abstract class DocumentCaptureAdapter : DocumentCaptureListener {

    override fun onDocumentDetected(location: DocumentPart, point1: Point, point2: Point, point3: Point, point4: Point) {}

    override fun onProgress(mrzLine: String, progress: Int) {}

    override fun onCroppingPoints(points: CroppingPoints) {}

    override fun onCaptureFinished() {}
}
