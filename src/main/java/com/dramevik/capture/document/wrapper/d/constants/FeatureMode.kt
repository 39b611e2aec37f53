package com.dramevik.capture.document.wrapper.d.constants

/**
 * Mode for an optional feature: off, on, or required for a capture to succeed.
 */
internal enum class FeatureMode(private val code: Int) {
    DISABLED(0), ENABLED(1), MANDATORY(2);
    fun getCode(): Int = code
}
