package com.dramevik.capture.document.wrapper.adjudication.model

/**
 * Reports a failure as a Result2 holding the CaptureException.
 */
internal class ErrorResult(val error: CaptureException): Result2()
