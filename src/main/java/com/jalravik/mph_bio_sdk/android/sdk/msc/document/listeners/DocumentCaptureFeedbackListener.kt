/*
 * Has a single method, so a Kotlin lambda can implement it; the info it receives may be null.
 */
package com.jalravik.mph_bio_sdk.android.sdk.msc.document.listeners

import com.jalravik.mph_bio_sdk.android.sdk.msc.document.data.DocCaptureInfo

/** Receives the engine's feedback during a document capture. */
fun interface DocumentCaptureFeedbackListener {
    fun onCaptureInfo(docCaptureInfo: DocCaptureInfo?)
}
