/*
 * Takes all the decoded texts of one capture in a single call; any entry may be null.
 */
package com.jalravik.mph_bio_sdk.android.sdk.msc.document.listeners

/** Receives the decoded texts of a barcode capture. */
interface BarcodeListener : GenericDocumentCaptureListener {
    fun onBarcodeRead(capture: List<String?>)
}
