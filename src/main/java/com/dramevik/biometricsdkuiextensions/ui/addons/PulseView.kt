/*
 * singlePulse gives one pulse, while startPulsing keeps pulsing until stopPulsing is called;
 * settings, radius and margin come in through calls of their own.
 */
package com.dramevik.biometricsdkuiextensions.ui.addons

import com.dramevik.biometricsdkuiextensions.settings.face.jointhepoints.PulseAnimationSettings

/**
 * A view that pulses in circles around an element of the scene.
 */
interface PulseView {
    fun applySettings(settings: PulseAnimationSettings)
    fun singlePulse()
    fun startPulsing()
    fun stopPulsing()
    fun passNeutralRadiusWithMargin(radius: Float, margin: Float)
}
