/*
 * Reasons a document capture fails, from a bad image or barcode to MRZ problems.
 */
package com.jalravik.mph_bio_sdk.android.sdk.msc.document.data

/** Why a document capture ended without a result. */
enum class DocumentCaptureError {
    UNKNOWN,
    BAD_CAPTURE_DOCUMENT,
    BAD_CAPTURE_DOCUMENT_IMAGE,
    BAD_CAPTURE_BARCODE,
    CAPTURE_TIMEOUT,
    INVALID_MRZ,
    WRONG_MRZ_CHECKSUM
}
