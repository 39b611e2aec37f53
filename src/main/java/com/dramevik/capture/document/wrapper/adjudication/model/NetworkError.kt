/*
 * Network failure whose error code defaults to 2002 when omitted.
 */
package com.dramevik.capture.document.wrapper.adjudication.model

internal class NetworkError(message: String, errorCode: Int = 2002) : CaptureException(message, errorCode)
