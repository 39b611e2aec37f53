/*
 * Keys for capture parameters, each with a fixed integer code, read through the code property.
 */
package com.dramevik.capture.document.wrapper.options.constants

enum class ParameterKey(val code: Int) {
    OCR(213014),
    RECTIFICATION(213013),
    QUALITY_LEVEL(196612),
    MIN_DPI(213023),
    SHOOT_STILL(213026),
    CAMERA_SELECTION(197377),
    CAMERA_ACTION(197378),
    TIMEOUT(196609),
    REPLAY_RTV(196871),
    DOCUMENT_FORMAT(213033),
    FEATURE_ESF(213036),
    FEATURE_MRZ(213034),
    FEATURE_PDF417(213035);

}
