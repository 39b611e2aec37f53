/*
 * Holds the overlay text as a string resource id, along with its size and color.
 */
package com.dramevik.biometricsdkuiextensions.settings.face.passive

data class OverlayTextSettings(
    val text: Int,
    val textSize: Int,
    val textColor: Int
)
