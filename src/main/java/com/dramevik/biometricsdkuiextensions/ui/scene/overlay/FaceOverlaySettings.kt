/*
 * Carries the overlay's background color, background opacity fraction, ring colors and feedback
 * text. The companion holds the default string and alpha values that the builder reads.
 */
package com.dramevik.biometricsdkuiextensions.ui.scene.overlay

data class FaceOverlaySettings(
    val backgroundColor: Int,
    val backgroundAlpha: Float,
    val progressBar: ProgressBarSettings,
    val scanningFeedback: String
) {
    internal companion object {
        internal val DEFAULT_COLOR_BACKGROUND: String = "#153370"
        internal val DEFAULT_ALPHA: Float = 0.8F
        internal val DEFAULT_SCANNING_FEEDBACK: String = "Scanning... Stay within the oval"
    }
}
