package com.dramevik.capture.document.wrapper.adjudication.model

/**
 * Sealed base of timer states, extended through UploadFailure.
 */
internal sealed class Timer
