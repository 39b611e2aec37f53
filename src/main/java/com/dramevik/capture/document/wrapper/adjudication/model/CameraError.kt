/*
 * Camera failure carried as a CaptureException with caller-supplied error code.
 */
package com.dramevik.capture.document.wrapper.adjudication.model

internal class CameraError(message: String, errorCode: Int) : CaptureException(message, errorCode)
