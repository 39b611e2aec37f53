/*
 * Abstract UploadResult subtype; the marker constructor accepts only null.
 */
package com.dramevik.capture.document.wrapper.adjudication.model

internal abstract class UploadFailure() : UploadResult() {
    constructor(marker: Nothing?) : this()
}
