/*
 * Wraps a lambda as an animator listener that runs it when the animation ends, which the platform
 * also signals after a cancel.
 */
package com.dramevik.biometricsdkuiextensions.ui.animator

import android.animation.AnimatorListenerAdapter

class OnAnimationEndListener(val onAnimationEnd: () -> Unit) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: android.animation.Animator?) {
        super.onAnimationEnd(animation)
        onAnimationEnd.invoke()
    }
}
