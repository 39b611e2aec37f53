/*
 * Builder for the capture rectangle's style, defaulting to a white stroke 17f wide.
 */
package com.dramevik.biometricsdkuiextensions.settings.finger

import android.graphics.Color

class RectangleSettingsBuilder {

    var color: Int = DEFAULT_COLOR

    var strokeWidth: Float = DEFAULT_WIDTH

    /**
     * An empty block gives both rx and ry as 0f.
     */
    var cornerRadius: CornerRadiusSettings = cornerRadiusSettings { }

    fun build(): RectangleSettings {
        return RectangleSettings(
            color,
            strokeWidth,
            cornerRadius
        )
    }

    private companion object {

        private const val DEFAULT_COLOR = Color.WHITE

        private const val DEFAULT_WIDTH = 17f

    }

}
