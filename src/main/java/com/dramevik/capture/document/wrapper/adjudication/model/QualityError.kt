/*
 * Quality failure reported as a CaptureException with caller-given code.
 */
package com.dramevik.capture.document.wrapper.adjudication.model

internal class QualityError(message: String, errorCode: Int) : CaptureException(message, errorCode)
