/*
 * These are plain constants that carry no data of their own. A capture's mode is one of them, as
 * returned by DocumentCaptureModeConfiguration.provideCaptureMode.
 */
package com.dramevik.plugin.core.features.configuration.document

/**
 * What a document capture reads: the MRZ, the document image at some resolution, barcodes.
 */
enum class DocumentMode {
    READ_MRZ,
    READ_MRZ_DOCUMENT_IMAGE_MEDIUM,
    CAPTURE_DOCUMENT_IMAGE_VERY_LOW_ID,
    CAPTURE_DOCUMENT_IMAGE_VERY_LOW_ID1,
    CAPTURE_DOCUMENT_IMAGE_MRZ_MEDIUM_VERYLOW_ID,
    QR_CODE,
    QR_CODE_PDF_417,
    CAPTURE_DOCUMENT_IMAGE_BARCODE_VERY_LOW_ID1,
}
