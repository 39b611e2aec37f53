package com.dramevik.capture.document.wrapper.adjudication.model

/**
 * Reports a failure as a Result holding the CaptureException.
 */
internal class ErrorResult(val error: CaptureException): Result()
