/*
 * Scan types with fixed integer codes. The first group holds the DOCUMENT_ variants, and after the
 * blank line come MRZ, QRCODE, PDF417 and GENERIC.
 */
package com.dramevik.capture.document.wrapper.options.constants

enum class DocumentScanType(val code: Int) {
    DOCUMENT_BARCODE_ID1_V2(143371),
    DOCUMENT_BARCODE_VERYLOW_ID1(143369),
    DOCUMENT_VERYLOW_ID1(143368),
    DOCUMENT_VERYLOW_ID(143364),
    DOCUMENT_ID1_ESF(143370),
    DOCUMENT_MRZ_LOW(143361),
    DOCUMENT_MRZ_MEDIUM(143362),
    DOCUMENT_MRZ_HIGH(143363),
    DOCUMENT_MRZ_MEDIUM_VERYLOW_ID(143366),

    MRZ(131073),
    QRCODE(135171),
    PDF417(135169),
    GENERIC(143372);

}
