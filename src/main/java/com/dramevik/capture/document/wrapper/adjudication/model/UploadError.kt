/*
 * Upload failure subtype constructed from the CaptureException describing the problem.
 */
package com.dramevik.capture.document.wrapper.adjudication.model

internal class UploadError(error: CaptureException) : UploadFailure()
