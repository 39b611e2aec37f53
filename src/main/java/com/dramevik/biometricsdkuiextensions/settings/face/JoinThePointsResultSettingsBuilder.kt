/*
 * Builds ResultSettings for the join-the-points challenge, with its own success and failure
 * drawables and colors parsed from ResultSettings defaults.
 */
package com.dramevik.biometricsdkuiextensions.settings.face

import android.graphics.Color
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import com.dramevik.biometricsdkuiextensions.R

class JoinThePointsResultSettingsBuilder  {
    @DrawableRes
    var successImageResId: Int = R.drawable.ic_target_joined

    @ColorInt
    var successImageSolidColor: Int =
        Color.parseColor(ResultSettings.SUCCESS_IMAGE_DEFAULT_SOLID_COLOR)

    @DrawableRes
    var failureImageResId: Int = R.drawable.ic_challenge_failed

    @ColorInt
    var failureImageSolidColor: Int =
        Color.parseColor(ResultSettings.FAILURE_IMAGE_DEFAULT_SOLID_COLOR)

    /**
     * The result duration is fixed at -1 and cannot be set through this builder.
     */
    fun build(): ResultSettings =
        ResultSettings(
            successImageResourceId = successImageResId,
            successImageSolidColor = successImageSolidColor,
            failureImageResourceId = failureImageResId,
            failureImageSolidColor = failureImageSolidColor,
            resultDurationInMillis = -1
        )
}
