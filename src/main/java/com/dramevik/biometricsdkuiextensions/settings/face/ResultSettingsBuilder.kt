package com.dramevik.biometricsdkuiextensions.settings.face

import android.graphics.Color
import com.dramevik.biometricsdkuiextensions.R

/**
 * Every field starts with a usable default, so build() can be called without setting anything;
 * values are passed unchecked, so a negative duration or invalid resource id reaches
 * ResultSettings as given.
 */
class ResultSettingsBuilder {
    /**
     * Resource id of the image used for success result.
     */
    var successImageResId = R.drawable.ic_challenge_success_big
    /**
     * Solid color set to [successImageResId] image
     * Encoded as #RRGGBB or #AARRGGBB.
     */
    var successImageSolidColor = Color.parseColor(ResultSettings.SUCCESS_IMAGE_DEFAULT_SOLID_COLOR)
    /**
     * Resource id of the image used for failure result
     */
    var failureImageResId = R.drawable.ic_challenge_failed_big
    /**
     * Solid color set to [failureImageResId] image.
     * Encoded as #RRGGBB or #AARRGGBB.
     */
    var failureImageSolidColor = Color.parseColor(ResultSettings.FAILURE_IMAGE_DEFAULT_SOLID_COLOR)
    /**
     * Duration of success/failure scene, in milliseconds.
     */
    var duration = 1000L

    /**
     * Convert  [ResultSettingsBuilder] into [ResultSettings] used internally by the library
     */
    fun build() = ResultSettings(successImageResId, successImageSolidColor, failureImageResId,
        failureImageSolidColor, duration)
}
