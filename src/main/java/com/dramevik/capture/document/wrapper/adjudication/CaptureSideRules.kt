/*
 * Mandatory and optional features for one side, where null means no rule.
 */
package com.dramevik.capture.document.wrapper.adjudication

import com.dramevik.capture.document.wrapper.sdksettings.ReadMode as CaptureFeature

internal data class CaptureSideRules(
    val mandatory: List<CaptureFeature>?,
    val optional: List<CaptureFeature>?,
)
