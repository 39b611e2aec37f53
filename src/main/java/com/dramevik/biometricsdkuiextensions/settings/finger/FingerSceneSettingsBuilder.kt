/*
 * Mutable builder that collects the rectangle, background gradient, preview scale and tapping
 * feedback, then hands them to FingerSceneSettings.
 */
package com.dramevik.biometricsdkuiextensions.settings.finger

import com.dramevik.biometricsdkuiextensions.model.common.Scale2D
import com.dramevik.biometricsdkuiextensions.settings.Gradient
import com.dramevik.biometricsdkuiextensions.settings.TappingFeedback
import com.dramevik.biometricsdkuiextensions.settings.gradient
import com.dramevik.biometricsdkuiextensions.settings.scaleSettings
import com.dramevik.biometricsdkuiextensions.settings.tappingFeedback

class FingerSceneSettingsBuilder {

    /**
     * Each default comes from its DSL function called with an empty block, so a field left unset
     * takes that builder's own defaults.
     */
    var rectangle: RectangleSettings = rectangleSettings { }

    var background: Gradient = gradient { }

    var scalePreview: Scale2D = scaleSettings { }

    var tappingFeedback: TappingFeedback = tappingFeedback { }

    fun build(): FingerSceneSettings {
        // Arguments are positional and must follow the constructor order: rectangle, background,
        // preview scale, tapping feedback.
        return FingerSceneSettings(
            rectangle,
            background,
            scalePreview,
            tappingFeedback
        )
    }

}
