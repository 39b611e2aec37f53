package com.dramevik.capture.document.wrapper.adjudication

import com.dramevik.capture.document.wrapper.sdksettings.ReadMode as FeatureSettings

/**
 * Optional features captured for the front and back sides of a document.
 */
data class OptionalFeaturesCaptured(
        val front: List<FeatureSettings>? = null,
        val back: List<FeatureSettings>? = null
)
