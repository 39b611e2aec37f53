/*
 * Holds the immutable look of join-the-points targets: drawable ids and colors for each target
 * state, the starting point size, and progress, pulse and text options. The companion supplies the
 * defaults that TargetSettingsBuilder reads to start its fields.
 */
package com.dramevik.biometricsdkuiextensions.settings.face.jointhepoints

data class TargetSettings(
    val notSelectedImageId: Int,
    val notSelectedSolidColor: Int,
    val selectedImageId: Int,
    val selectedImageSolidColor: Int,
    val capturedImageId: Int,
    val capturedImageSolidColor: Int,
    val failedImageId: Int,
    val failedImageSolidColor: Int,
    val startingPointImageId: Int,
    val startingPointSolidColor: Int,
    val startingPointSize: TargetSize,
    val showProgress: Boolean,
    val pulseAnimation: PulseAnimationSettings,
    val capturedOpacity: Float,
    val progressColor: Int,
    val markCurrentTarget: Boolean,
    val textColor: Int,
    val textSettings: TextSettings
) {
    companion object {
        val DEFAULT_TEXT_SETTINGS = TextSettings.ALL
        const val DEFAULT_MARK_CURRENT_TARGET = false
        /**
         * Default starting point size of 136 by 136 pixels; it is internal, so only this module
         * can refer to it.
         */
        internal val STARTING_POINT_SIZE_DEFAULT = TargetSize(
            widthInPixels = 136,
            heightInPixels = 136
        )

        /**
         * These colors are kept as hex strings and turned into color ints by the builder. The
         * captured, not-selected and starting point defaults all use the same value.
         */
        const val CAPTURED_IMAGE_DEFAULT_SOLID_COLOR = "#430099"
        const val SELECTED_IMAGE_DEFAULT_SOLID_COLOR = "#007dba"
        const val NOT_SELECTED_DEFAULT_SOLID_COLOR = "#430099"
        const val STARTING_POINT_IMAGE_DEFAULT_SOLID_COLOR = "#430099"
        const val FAILED_IMAGE_DEFAULT_SOLID_COLOR = "#761919"
        const val TEXT_COLOR_DEFAULT = "#FFFFFF"
        const val DEFAULT_PROGRESS_ANIMATION_SOLID_COLOR = "#330370"
    }
}
