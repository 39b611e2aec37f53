/*
 * Collects target settings in mutable properties that start from the TargetSettings companion
 * defaults and the module's bundled drawables. A caller changes only what it needs, then calls
 * build to freeze the current values into a TargetSettings. Each builder parses its default hex
 * colors when it is constructed, so a malformed default string would make construction throw.
 */
package com.dramevik.biometricsdkuiextensions.settings.face.jointhepoints

import android.graphics.Color
import com.dramevik.biometricsdkuiextensions.R
import com.dramevik.biometricsdkuiextensions.settings.face.jointhepoints.TargetSettings.Companion.CAPTURED_IMAGE_DEFAULT_SOLID_COLOR
import com.dramevik.biometricsdkuiextensions.settings.face.jointhepoints.TargetSettings.Companion.DEFAULT_MARK_CURRENT_TARGET
import com.dramevik.biometricsdkuiextensions.settings.face.jointhepoints.TargetSettings.Companion.DEFAULT_PROGRESS_ANIMATION_SOLID_COLOR
import com.dramevik.biometricsdkuiextensions.settings.face.jointhepoints.TargetSettings.Companion.DEFAULT_TEXT_SETTINGS
import com.dramevik.biometricsdkuiextensions.settings.face.jointhepoints.TargetSettings.Companion.FAILED_IMAGE_DEFAULT_SOLID_COLOR
import com.dramevik.biometricsdkuiextensions.settings.face.jointhepoints.TargetSettings.Companion.NOT_SELECTED_DEFAULT_SOLID_COLOR
import com.dramevik.biometricsdkuiextensions.settings.face.jointhepoints.TargetSettings.Companion.SELECTED_IMAGE_DEFAULT_SOLID_COLOR
import com.dramevik.biometricsdkuiextensions.settings.face.jointhepoints.TargetSettings.Companion.STARTING_POINT_IMAGE_DEFAULT_SOLID_COLOR
import com.dramevik.biometricsdkuiextensions.settings.face.jointhepoints.TargetSettings.Companion.STARTING_POINT_SIZE_DEFAULT
import com.dramevik.biometricsdkuiextensions.settings.face.jointhepoints.TargetSettings.Companion.TEXT_COLOR_DEFAULT

class TargetSettingsBuilder {
    var notSelectedImageResId: Int =
        R.drawable.ic_target_free
    /**
     * Color.parseColor turns the companion's hex string into the ARGB int form that TargetSettings
     * stores.
     */
    var notSelectedSolidColor: Int = Color.parseColor(NOT_SELECTED_DEFAULT_SOLID_COLOR)
    var selectedImageResId: Int =
        R.drawable.ic_target_connecting_light_blue
    var selectedImageSolidColor: Int = Color.parseColor(SELECTED_IMAGE_DEFAULT_SOLID_COLOR)
    var capturedImageResId: Int =
        R.drawable.ic_target_joined
    var capturedImageSolidColor: Int = Color.parseColor(CAPTURED_IMAGE_DEFAULT_SOLID_COLOR)
    var failedImageResId: Int =
        R.drawable.ic_challenge_failed
    var failedImageSolidColor: Int = Color.parseColor(FAILED_IMAGE_DEFAULT_SOLID_COLOR)
    var startingImageResId: Int =
        R.drawable.ic_target_connecting
    var startingPointSolidColor: Int = Color.parseColor(STARTING_POINT_IMAGE_DEFAULT_SOLID_COLOR)
    /**
     * Refers to the companion's single TargetSize instance. Its properties are vals, so a caller
     * changes the size by assigning a new TargetSize.
     */
    var startingPointSize: TargetSize = STARTING_POINT_SIZE_DEFAULT
    var shouldShowProgress: Boolean = true
    /**
     * Built once per builder by calling pulseAnimationSettings with an empty block.
     */
    var pulseAnim: PulseAnimationSettings = pulseAnimationSettings { }
    var capturedTargetOpacity: Float = 1.0f
    var progressColor: Int = Color.parseColor(DEFAULT_PROGRESS_ANIMATION_SOLID_COLOR)
    var showMarkOnCurrentTarget: Boolean = DEFAULT_MARK_CURRENT_TARGET
    /**
     * The types of this and the next property are inferred from their defaults: an Int color and
     * the type of DEFAULT_TEXT_SETTINGS.
     */
    var textColor = Color.parseColor(TEXT_COLOR_DEFAULT)
    var displayTextSettings = DEFAULT_TEXT_SETTINGS

    /**
     * Copies every property into a new TargetSettings at call time. Later assignments to the
     * builder do not change instances already built, and build can be called more than once.
     * Several names differ between the two classes: startingImageResId maps to
     * startingPointImageId, shouldShowProgress to showProgress, and showMarkOnCurrentTarget to
     * markCurrentTarget. Renaming a property on either side means updating this mapping.
     */
    fun build(): TargetSettings {
        return TargetSettings(
            notSelectedImageId = notSelectedImageResId,
            notSelectedSolidColor = notSelectedSolidColor,
            selectedImageId = selectedImageResId,
            selectedImageSolidColor = selectedImageSolidColor,
            capturedImageId = capturedImageResId,
            capturedImageSolidColor = capturedImageSolidColor,
            failedImageId = failedImageResId,
            failedImageSolidColor = failedImageSolidColor,
            startingPointImageId = startingImageResId,
            startingPointSolidColor = startingPointSolidColor,
            startingPointSize = startingPointSize,
            showProgress = shouldShowProgress,
            pulseAnimation = pulseAnim,
            capturedOpacity = capturedTargetOpacity,
            progressColor = progressColor,
            markCurrentTarget = showMarkOnCurrentTarget,
            textColor = textColor,
            textSettings = displayTextSettings
        )
    }
}
