/*
 * Fills the challenge background gradient from a single color resource; SceneAction creates it
 * with the fragment that supplies the resources.
 */
package com.dramevik.portail_citoyen_android.fragment

import com.dramevik.biometricsdkuiextensions.settings.GradientBuilder
import com.dramevik.portail_citoyen_android.R

class BackgroundColorAction(private val fragment: FaceFragment) : (GradientBuilder) -> Unit {
    override fun invoke(background: GradientBuilder) {
        // Both ends get the same color, so the gradient shows as one flat color.
        background.colorEnd = fragment.resources.getColor(R.color.opacity_main_background_color)
        background.colorStart = fragment.resources.getColor(R.color.opacity_main_background_color)
    }
}
