/*
 * Keeps mutable pointer defaults and copies them into a PointerSettings in build(). Several names
 * change on the way: shouldShowProgress becomes showProgress, pulseAnim becomes
 * pulseAnimationSettings, and collisionWithTargetAction becomes collisionAction.
 */
package com.dramevik.biometricsdkuiextensions.settings.face.jointhepoints

import android.graphics.Color
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import com.dramevik.biometricsdkuiextensions.R

/**
 * Builder for settings of the pointer.
 * [PointerSettings].
 */
class PointerSettingsBuilder {
    var shouldShowProgress: Boolean = false
    @DrawableRes var imageResourceId: Int = R.drawable.dot_pointer
    /**
     * Color.parseColor gives full alpha to a six-digit hex string, so the default is opaque black.
     */
    @ColorInt var solidColor: Int = Color.parseColor("#000000")
    var pulseAnim: PulseAnimationSettings = pulseAnimationSettings { }
    var collisionWithTargetAction: PointerCollisionAction = PointerCollisionAction.NONE
    var type: PointerType = PointerType.PULSING

    fun build(): PointerSettings = PointerSettings(
        imageResourceId = imageResourceId,
        solidColor = solidColor,
        showProgress = shouldShowProgress,
        pulseAnimationSettings = pulseAnim,
        collisionAction = collisionWithTargetAction,
        type = type
    )
}
