/*
 * Uses the same callback name as BarcodeListener, so a class implementing both gets two
 * onBarcodeRead overloads.
 */
package com.jalravik.mph_bio_sdk.android.sdk.msc.document.listeners

import morpho.urt.msc.models.RTBuffer

/** Receives the raw data of a barcode capture. */
interface BarcodeRawDataListener : GenericDocumentCaptureListener {
    fun onBarcodeRead(rawData: RTBuffer)
}
