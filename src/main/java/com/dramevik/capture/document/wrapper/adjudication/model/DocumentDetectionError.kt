/*
 * Detection failure that always carries error code 2001, whatever the message.
 */
package com.dramevik.capture.document.wrapper.adjudication.model

internal class DocumentDetectionError(message: String) : CaptureException(message,2001)
