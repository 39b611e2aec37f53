/*
 * Mutable builder whose rx and ry start at 0f and are copied into CornerRadiusSettings by build.
 */
package com.dramevik.biometricsdkuiextensions.settings.finger

class CornerRadiusSettingsBuilder {

    var rx: Float = 0f

    var ry: Float = 0f

    fun build(): CornerRadiusSettings {
        return CornerRadiusSettings(rx, ry)
    }

}
