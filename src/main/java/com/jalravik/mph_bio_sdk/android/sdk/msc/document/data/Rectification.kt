/*
 * Set through IDocumentCaptureOptions.setRectification.
 */
package com.jalravik.mph_bio_sdk.android.sdk.msc.document.data

/** Whether a captured document image is rectified (straightened), with the engine's value. */
enum class Rectification(val mscValue: Int) {
    DISABLE(0),
    ENABLE(1)
}
