/*
 * Lists the document capture modes offered to callers, each wrapping the DocumentMode of the same
 * name and handing it back through DocumentCaptureModeConfiguration.
 */
package com.dramevik.plugin.core.features.configuration.document

enum class DocumentCaptureMode(private val mode: DocumentMode) : DocumentCaptureModeConfiguration {
    READ_MRZ(DocumentMode.READ_MRZ),
    READ_MRZ_DOCUMENT_IMAGE_MEDIUM(DocumentMode.READ_MRZ_DOCUMENT_IMAGE_MEDIUM),
    CAPTURE_DOCUMENT_IMAGE_VERY_LOW_ID(DocumentMode.CAPTURE_DOCUMENT_IMAGE_VERY_LOW_ID),
    CAPTURE_DOCUMENT_IMAGE_VERY_LOW_ID1(DocumentMode.CAPTURE_DOCUMENT_IMAGE_VERY_LOW_ID1),
    CAPTURE_DOCUMENT_IMAGE_MRZ_MEDIUM_VERYLOW_ID(DocumentMode.CAPTURE_DOCUMENT_IMAGE_MRZ_MEDIUM_VERYLOW_ID),
    QR_CODE(DocumentMode.QR_CODE),
    QR_CODE_PDF_417(DocumentMode.QR_CODE_PDF_417),
    CAPTURE_DOCUMENT_IMAGE_BARCODE_VERY_LOW_ID1(DocumentMode.CAPTURE_DOCUMENT_IMAGE_BARCODE_VERY_LOW_ID1),
    ;

    /**
     * Returns the wrapped value unchanged, so constants and modes stay one-to-one.
     */
    override fun provideCaptureMode(): DocumentMode = mode
}
