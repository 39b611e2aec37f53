/*
 * build reads both factors once, so changing the builder afterwards leaves an already built
 * Scale2D as it was.
 */
package com.dramevik.biometricsdkuiextensions.settings

import com.dramevik.biometricsdkuiextensions.model.common.Scale2D

/**
 * Builds the scale of the camera preview; 1 on both axes leaves it as it is.
 */
class ScaleSettingsBuilder {

    var scaleX = 1f
    var scaleY = 1f

    fun build() = Scale2D(scaleX, scaleY)
}
