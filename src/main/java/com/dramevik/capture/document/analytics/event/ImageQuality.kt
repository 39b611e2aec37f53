/*
 * Bundles a reflection flag, three integer readings and a side string.
 */
package com.dramevik.capture.document.analytics.event

data class ImageQuality(
    val reflection: Boolean,
    val lighting: Int,
    val integrity: Int,
    val sharpness: Int,
    val side: String
)
