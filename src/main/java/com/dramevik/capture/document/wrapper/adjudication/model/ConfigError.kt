/*
 * Configuration failure reported as a CaptureException with a caller-chosen code.
 */
package com.dramevik.capture.document.wrapper.adjudication.model

internal class ConfigError(message: String, errorCode: Int) : CaptureException(message, errorCode)
