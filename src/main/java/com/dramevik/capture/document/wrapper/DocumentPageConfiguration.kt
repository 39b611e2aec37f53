/*
 * Gives one page its own MRZ, PDF417 and ESF detector settings.
 */
package com.dramevik.capture.document.wrapper

data class DocumentPageConfiguration(
    val mrzDetector: DetectorType,
    val pdf417Detector: DetectorType,
    val esfDetector: DetectorType
)
