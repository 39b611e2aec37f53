/*
 * Holds the five color ints for the preparation screen. The companion keeps the default colors as
 * hex strings, which the builder parses.
 */
package com.dramevik.biometricsdkuiextensions.ui.screen.preparation

data class PreparationScreenSettings(
    val backgroundColor : Int,
    val colorProgressFill : Int,
    val colorProgressBackground : Int,
    val colorTextTitle : Int,
    val colorTextDescription : Int
) {
    companion object{
        /**
         * Internal, so only code in this module, such as the builder, reads these defaults.
         */
        internal val DEFAULT_COLOR_BACKGROUND = "#FFFFFF"
        internal val DEFAULT_COLOR_PROGRESS_FILL = "#430099"
        internal val DEFAULT_COLOR_PROGRESS_BACKGROUND = "#33430099"
        internal val DEFAULT_COLOR_TEXT_TITLE = "#000000"
        internal val DEFAULT_COLOR_TEXT_DESCRIPTION = "#808080"
    }
}
