/*
 * Carries extra capture settings: a required timeout plus minimum DPI, OCR, rectification,
 * still-shot and quality-level choices, each of which may be null.
 */
package com.dramevik.capture.document.wrapper.options

import com.dramevik.capture.document.wrapper.options.constants.OnOffState
import com.dramevik.capture.document.wrapper.options.constants.QualityLevel

data class CaptureAdditionalOptions(
    val timeout: Int,
    val minDPI: Int?,
    val ocr: OnOffState?,
    val rectification: OnOffState?,
    val shootStill: OnOffState?,
    val qualityLevel: QualityLevel?
) {

}
