/*
 * Styles the challenge targets. It gives a drawable to each target state (starting, selected, not
 * selected, captured, failed), limits the label text to numbers, shows progress and a mark on the
 * current target, and nests PulseAnimationAction for the pulse settings.
 */
package com.dramevik.portail_citoyen_android.fragment

import com.dramevik.biometricsdkuiextensions.model.common.extensions.face.pulseAnimation
import com.dramevik.biometricsdkuiextensions.settings.face.jointhepoints.TargetSettingsBuilder
import com.dramevik.biometricsdkuiextensions.settings.face.jointhepoints.TextSettings
import com.dramevik.portail_citoyen_android.R

object TargetAction : (TargetSettingsBuilder) -> Unit {

    override fun invoke(target: TargetSettingsBuilder) {
        target.capturedImageResId = R.drawable.ic_target_joined
        // A value of 1 keeps captured targets fully opaque, unlike the half-opacity captured lines
        // set in SceneAction.
        target.capturedTargetOpacity = 1f
        target.displayTextSettings = TextSettings.NUMBERS_ONLY
        target.failedImageResId = R.drawable.ic_challenge_failed
        target.notSelectedImageResId = R.drawable.ic_target_free
        target.startingImageResId = R.drawable.ic_target_connecting
        target.selectedImageResId = R.drawable.ic_target_connecting_light_blue
        target.pulseAnimation(PulseAnimationAction)
        target.shouldShowProgress = true
        target.showMarkOnCurrentTarget = true
    }
}
