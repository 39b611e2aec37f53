/*
 * A mutable builder whose fields start at the FaceOverlaySettings defaults, parsing the default
 * color string at construction. build copies the current values into an immutable settings object.
 */
package com.dramevik.biometricsdkuiextensions.ui.scene.overlay

import android.graphics.Color

class FaceOverlaySettingsBuilder {
    var backgroundColor: Int = Color.parseColor(FaceOverlaySettings.DEFAULT_COLOR_BACKGROUND)
    var backgroundAlpha: Float = FaceOverlaySettings.DEFAULT_ALPHA
    var progressBar: ProgressBarSettings = progressBarSettings { }
    var scanningFeedback: String = FaceOverlaySettings.DEFAULT_SCANNING_FEEDBACK

    fun build() = FaceOverlaySettings(backgroundColor, backgroundAlpha, progressBar, scanningFeedback)
}
