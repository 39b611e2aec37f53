/*
 * Adds lambda-style setters to the scene settings builder. Each one runs the caller's block inside
 * the matching builder function and assigns the built value to one property of the receiver.
 * Calling the same setter again replaces the earlier value.
 */
package com.dramevik.biometricsdkuiextensions.model.common.extensions

import com.dramevik.biometricsdkuiextensions.settings.GradientBuilder
import com.dramevik.biometricsdkuiextensions.settings.ScaleSettingsBuilder
import com.dramevik.biometricsdkuiextensions.settings.SceneSettingsBuilder
import com.dramevik.biometricsdkuiextensions.settings.TappingFeedbackBuilder
import com.dramevik.biometricsdkuiextensions.settings.gradient
import com.dramevik.biometricsdkuiextensions.settings.scaleSettings
import com.dramevik.biometricsdkuiextensions.settings.tappingFeedback

/**
 * The block runs with a ScaleSettingsBuilder as its receiver.
 */
fun SceneSettingsBuilder.previewScale(fill: ScaleSettingsBuilder.() -> Unit) {
    scalePreview = scaleSettings {
        fill()
    }
}

fun SceneSettingsBuilder.background(fill: GradientBuilder.() -> Unit) {
    background = gradient {
        fill()
    }
}

fun SceneSettingsBuilder.tapping(fill: TappingFeedbackBuilder.() -> Unit) {
    tappingFeedback = tappingFeedback {
        fill()
    }
}
