/*
 * Describes the face overlay image, its margins as resource ids, and the overlay text.
 */
package com.dramevik.biometricsdkuiextensions.settings.face.passive

data class OverlaySettings(
    val showOverlay: Boolean,
    val imageRes: Int,
    val marginVertical: Int,
    val marginHorizontal: Int,
    val textSettings: OverlayTextSettings
)
