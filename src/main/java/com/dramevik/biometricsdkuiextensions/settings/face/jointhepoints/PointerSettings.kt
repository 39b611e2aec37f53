/*
 * Immutable pointer description: drawable, ARGB color, progress flag, pulse animation, reaction to
 * a collision and pointer type.
 */
package com.dramevik.biometricsdkuiextensions.settings.face.jointhepoints

import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes

data class PointerSettings(
    @DrawableRes val imageResourceId: Int,
    @ColorInt val solidColor: Int,
    val showProgress: Boolean,
    val pulseAnimationSettings: PulseAnimationSettings,
    val collisionAction: PointerCollisionAction,
    val type: PointerType
)
