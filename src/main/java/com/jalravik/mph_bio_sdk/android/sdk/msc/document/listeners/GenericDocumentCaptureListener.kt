/*
 * Is the base of the document listeners: each capture-specific listener inherits these two
 * end-of-capture callbacks.
 */
package com.jalravik.mph_bio_sdk.android.sdk.msc.document.listeners

import com.jalravik.mph_bio_sdk.android.sdk.msc.document.data.DocumentCaptureError

/** Receives the end of a document capture. */
interface GenericDocumentCaptureListener {
    /** The capture is over; a failure, if any, came before. */
    fun onCaptureFinish()

    /**
     * The error is never null.
     */
    fun onDocumentCaptureFailure(captureError: DocumentCaptureError)
}
