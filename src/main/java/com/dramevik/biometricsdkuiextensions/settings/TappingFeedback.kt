package com.dramevik.biometricsdkuiextensions.settings

import androidx.annotation.ColorInt
import androidx.annotation.StringRes

/**
 * Class to customize the feedback shown when user taps the scene.
 */
data class TappingFeedback(
    val enabled: Boolean,
    @ColorInt val colorBackground: Int,
    @ColorInt val colorImage: Int,
    @ColorInt val colorTextH1: Int,
    @StringRes val textH1ResId: Int,
    @ColorInt val colorText: Int,
    @StringRes val textResId: Int
)
