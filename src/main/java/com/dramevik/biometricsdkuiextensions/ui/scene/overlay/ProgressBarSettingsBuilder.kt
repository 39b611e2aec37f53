/*
 * Collects fill and background colours, starting from the parsed ProgressBarSettings defaults;
 * build() packs the current values into a ProgressBarSettings.
 */
package com.dramevik.biometricsdkuiextensions.ui.scene.overlay

import android.graphics.Color

class ProgressBarSettingsBuilder {

    var progressFill: Int = Color.parseColor(ProgressBarSettings.DEFAULT_COLOR_PROGRESS_FILL)
    var progressBackground: Int = Color.parseColor(ProgressBarSettings.DEFAULT_COLOR_PROGRESS_BACKGROUND)

    fun build(): ProgressBarSettings =
        ProgressBarSettings(progressFill, progressBackground)
}
