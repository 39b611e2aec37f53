/*
 * Holds the progress ring's fill and track colors as color ints. The default color strings are
 * kept in the companion.
 */
package com.dramevik.biometricsdkuiextensions.ui.scene.overlay

data class ProgressBarSettings(
    val progressFill: Int,
    val progressBackground: Int
) {

    internal companion object {
        internal val DEFAULT_COLOR_PROGRESS_FILL: String = "#FFA000"
        internal val DEFAULT_COLOR_PROGRESS_BACKGROUND: String = "#FFFFFF"
    }
}
