/*
 * Overlay parameter codes for four of App's applications; barcode has no entry.
 */
package com.jalravik.mph_bio_sdk.android.sdk.msc.data

/** The engine's overlay parameter of each application, with its code. */
enum class MscOverlay(val mscValue: Int) {
    MSC_OVERLAY_FACE(197633),
    MSC_OVERLAY_FP(197634),
    MSC_OVERLAY_MRZ(197635),
    MSC_OVERLAY_DOC(197636)
}
