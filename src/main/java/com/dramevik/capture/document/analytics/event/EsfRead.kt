/*
 * Carries two integer scores, a Long timestamp, seven Double measures and a list of EsfFramesInfo
 * entries.
 */
package com.dramevik.capture.document.analytics.event

data class EsfRead(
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
    val framesInfo: List<EsfFramesInfo>
)
