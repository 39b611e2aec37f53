package com.dramevik.capture.document.wrapper.adjudication.model

/** Outcome of a media upload: UploadSuccess carries the stored version on success. */
internal abstract class UploadResult() {
    constructor(marker: Nothing?) : this()
}

/** The server finished the session. */
internal class SuccessEvent : Event()

/** The server refused the request as malformed (400). */
internal class BadRequestError(message: String, errorCode: Int) : CaptureException(message, errorCode)
