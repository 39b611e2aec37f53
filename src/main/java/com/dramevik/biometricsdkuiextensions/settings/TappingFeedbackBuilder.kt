/*
 * Mutable builder for TappingFeedback with enabled defaults: light background, black image and
 * heading, gray body text.
 */
package com.dramevik.biometricsdkuiextensions.settings

import android.graphics.Color
import com.dramevik.biometricsdkuiextensions.R

class TappingFeedbackBuilder {

    var enabled: Boolean = true
    var colorBackground = Color.parseColor("#FAFAFA")
    var colorImage = Color.parseColor("#000000")
    var colorTextH1 = Color.parseColor("#000000")
    var textH1ResId = R.string.no_tapping_feedback
    var colorText = Color.parseColor("#656565")
    var textResId = R.string.use_your_head

    /**
     * Arguments are positional and must keep the data class's order; several neighbouring
     * parameters share the Int type, so a swap would still compile.
     */
    fun build() = TappingFeedback(
        enabled,
        colorBackground,
        colorImage,
        colorTextH1,
        textH1ResId,
        colorText,
        textResId
    )
}
