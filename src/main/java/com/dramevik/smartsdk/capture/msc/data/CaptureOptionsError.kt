/*
 * Sealed base exception for capture option errors, carrying only a message.
 */
package com.dramevik.smartsdk.capture.msc.data

internal sealed class CaptureOptionsError(message: String) : Exception(message)
