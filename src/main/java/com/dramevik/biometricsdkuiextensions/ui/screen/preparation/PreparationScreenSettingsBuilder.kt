/*
 * Gathers preparation screen colors in mutable properties, each starting from a default hex string
 * parsed when the builder is created. build copies the current values into a
 * PreparationScreenSettings.
 */
package com.dramevik.biometricsdkuiextensions.ui.screen.preparation

import android.graphics.Color

class PreparationScreenSettingsBuilder {
    /**
     * Color.parseColor takes #RRGGBB or #AARRGGBB and throws IllegalArgumentException on a
     * malformed string.
     */
    var backgroundColor: Int = Color.parseColor(PreparationScreenSettings.DEFAULT_COLOR_BACKGROUND)
    var colorProgressFill: Int = Color.parseColor(PreparationScreenSettings.DEFAULT_COLOR_PROGRESS_FILL)
    var colorProgressBackground: Int = Color.parseColor(PreparationScreenSettings.DEFAULT_COLOR_PROGRESS_BACKGROUND)
    var colorTextTitle: Int = Color.parseColor(PreparationScreenSettings.DEFAULT_COLOR_TEXT_TITLE)
    var colorTextDescription: Int = Color.parseColor(PreparationScreenSettings.DEFAULT_COLOR_TEXT_DESCRIPTION)

    /**
     * Each call returns a new object holding the values at that moment, so later changes affect
     * only later builds.
     */
    fun build(): PreparationScreenSettings{
        return PreparationScreenSettings(
            backgroundColor,
            colorProgressFill,
            colorProgressBackground,
            colorTextTitle,
            colorTextDescription
        )
    }
}
