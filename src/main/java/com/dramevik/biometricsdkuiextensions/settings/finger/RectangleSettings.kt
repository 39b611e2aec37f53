package com.dramevik.biometricsdkuiextensions.settings.finger

/**
 *
 * RectangleSettings
 *
 * setting of capturing area rectangle
 *
 * @property color
 * @property strokeWidth
 *
 */
data class RectangleSettings(
    val color: Int,
    val strokeWidth: Float,
    val cornerRadius: CornerRadiusSettings
)
