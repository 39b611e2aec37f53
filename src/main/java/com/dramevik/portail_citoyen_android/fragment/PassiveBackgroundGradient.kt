/*
 * Fills the scene background gradient with colors read from the fragment's resources. This is why
 * the fragment is passed in.
 */
package com.dramevik.portail_citoyen_android.fragment

import com.dramevik.biometricsdkuiextensions.settings.GradientBuilder
import com.dramevik.portail_citoyen_android.R

class PassiveBackgroundGradient(private val fragment: FaceFragment) : (GradientBuilder) -> Unit {
    override fun invoke(gradient: GradientBuilder) {
        // The start and end colors are the same, so the gradient shows no color change.
        gradient.colorEnd = fragment.resources.getColor(R.color.opacity_main_background_color)
        gradient.colorStart = fragment.resources.getColor(R.color.opacity_main_background_color)
    }
}
