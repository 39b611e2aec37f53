/*
 * Names the capture events, each with a fixed integer code. Nothing here maps a code back to its
 * event, so a lookup has to search values().
 */
package com.dramevik.capture.document.wrapper.options.constants

enum class CaptureEvent(val code: Int) {
    DOC_CODED(278530),
    STRING_CODED(278531),
    IMAGE_CODED(278532),
    BUFFER_CODED(278533),
    MRZ_LINE(286721),
    MRZ_END(286722),
    TRACKING_ENTRY(278535),
    TRACKING_SEQUENCE_FINISHED(278536),
    FEEDBACK(278529),
    CAPTURE_FINISHED(278534),
    BARCODE(299009),
    PREVIEW(262401),
    PREVIEW_STATUS(262403),
    TIMEOUT(262145);

}
