/*
 * Event subtype holding the CaptureException that describes the failure.
 */
package com.dramevik.capture.document.wrapper.adjudication.model

internal class ErrorEvent(val error: CaptureException) : Event()
