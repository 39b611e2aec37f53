/*
 * Provides shared fade, move and scale helpers built on ViewPropertyAnimator. Subclasses chain
 * them by passing the follow-up work as the end callback. Each helper wraps its callback in
 * OnAnimationEndListener, so the callback runs when the animation ends. The private covering view
 * is changed only by the two covering fades, which wait FADE_DELAY_TIME and then run for
 * FADE_TIME.
 */
package com.dramevik.biometricsdkuiextensions.ui.animator

import android.view.View
import android.view.ViewPropertyAnimator
import android.widget.FrameLayout

import androidx.core.view.isVisible

import com.dramevik.biometricsdkuiextensions.model.common.Position

/**
 * Base class for animation, that is performing animations for covering view and for elements from capturing activity.
 *
 */
abstract class Animator(private val coveringView: View, val challengeView: FrameLayout){

    /**
     * Methods performing basic animations.
     *
     */
    fun fadeInCoveringView(animationEnd: () -> Unit) {
        // Alpha is reset to 0 before the view is shown, so the fade always starts fully
        // transparent, even if an earlier fade left it partly visible.
        coveringView.alpha = 0.0f
        coveringView.isVisible = true
        coveringView.animate().apply {
            startDelay = FADE_DELAY_TIME
            duration = FADE_TIME
            alpha(1.0f)
            setListener(OnAnimationEndListener(animationEnd))
        }.start()
    }

    fun fadeIn(view: View, animationEnd: () -> Unit, startDelay: Long = 0){
        view.alpha = 0.0f
        view.isVisible = true
        view.animate().apply {
            duration = FADE_TIME
            setStartDelay(startDelay)
            alpha(1.0f)
            setListener(OnAnimationEndListener(animationEnd))
        }.start()
    }

    fun fadeOutCoveringView(animationEnd: () -> Unit) {
        coveringView.apply {
            // The view starts visible at full alpha. It ends transparent but still visible,
            // because nothing hides it afterwards.
            isVisible = true
            alpha = 1.0f
            animate().apply {
                duration = FADE_TIME
                startDelay = FADE_DELAY_TIME
                alpha(0.0f)
                setListener(OnAnimationEndListener(animationEnd))
            }.start()
        }
    }

    fun moveTo(position: Position, duration: Long, view: View, animationEnd: () -> Unit){
        // animate() returns the view's single animator, so this setListener replaces any listener
        // set earlier on the same view.
        view.animate().apply {
            setDuration(duration)
            // Translations are offsets from the view's laid-out position, not absolute
            // coordinates.
            translationX(position.x)
            translationY(position.y)
            setListener(OnAnimationEndListener(animationEnd))
        }.start()
    }

    fun scaleView(scale: Float, duration: Long, view: View, animationEnd: () -> Unit){
        view.animate().apply {
            setDuration(duration)
            scaleX(scale)
            scaleY(scale)
            setListener(OnAnimationEndListener(animationEnd))
        }.start()
    }

    /**
     * A zero offset makes moveTo return the view to its own layout position.
     */
    fun calculateMiddleOfCoveringView(): Position {
        return Position(
            0f,
            0f
        )
    }

    companion object {
        /**
         * Times are in milliseconds. A covering fade finishes 1700 ms after it is started (500 ms
         * delay plus 1200 ms fade).
         */
        private const val FADE_DELAY_TIME = 500L
        private const val FADE_TIME = 1200L
    }
}
