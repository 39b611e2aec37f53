/*
 * Base failure exposing errorCode; the marker constructor accepts only null and ignores it.
 */
package com.dramevik.capture.document.wrapper.adjudication.model

internal abstract class CaptureException(message: String, val errorCode: Int) : Exception(message) {
    constructor(message: String, errorCode: Int, marker: Nothing?) : this(message, errorCode)
}
