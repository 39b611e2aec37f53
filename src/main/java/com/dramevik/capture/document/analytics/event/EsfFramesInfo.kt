/*
 * Quality measurements for one frame, with two scores and a timestamp; the corners and eyes lists
 * may be null.
 */
package com.dramevik.capture.document.analytics.event

data class EsfFramesInfo(
    val primaryScore: Int,
    val secondaryScore: Int,
    val timestamp: Long,
    val integrity: Double,
    val sharpness: Double,
    val reflect: Double,
    val lowlight: Double,
    val occupancy: Double,
    val dpi: Double,
    val straight: Double,
    val corners: List<Int>?,
    val eyes: List<Double>?
)
