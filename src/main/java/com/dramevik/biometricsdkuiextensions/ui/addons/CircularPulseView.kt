/*
 * Draws concentric circles that grow and fade out from a centre, as a FrameLayout whose children
 * are the circles. passNeutralRadiusWithMargin sets the start and end radii and sizes the frame to
 * the end diameter. applySettings stores the wave count, alpha range and colour. singlePulse or
 * startPulsing then clears the children, adds one circle per wave, tints them and plays an
 * AnimatorSet that scales each circle up and fades it to 0, each wave delayed a little more than
 * the one before. The radius must be passed before pulsing, or no circles are added.
 */
package com.dramevik.biometricsdkuiextensions.ui.addons

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ObjectAnimator.ofPropertyValuesHolder
import android.animation.PropertyValuesHolder
import android.animation.PropertyValuesHolder.ofFloat
import android.animation.ValueAnimator.INFINITE
import android.animation.ValueAnimator.RESTART
import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import com.dramevik.biometricsdkuiextensions.R
import com.dramevik.biometricsdkuiextensions.settings.face.jointhepoints.PulseAnimationSettings
import android.widget.FrameLayout

class CircularPulseView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), PulseView {

    /**
     * Number of circle views added per pulse; wave i gets alpha minAlpha + deltaAlpha * i.
     */
    private var waves: Int = 0
    private var startingRadius: Float = 0f
    private var endingRadius: Float = 0f
    private var minAlpha: Float = 0f
    private var maxAlpha: Float = 0f
    private var deltaAlpha: Float = 0f
    private var color: Int = COLOR_NONE

    /**
     * A new set replaces this one on every prepare call; the start and stop guards read its state.
     */
    private var animatorSet = AnimatorSet()

    override fun applySettings(settings: PulseAnimationSettings) {
        setWaves(settings)
        minAlpha = settings.minAlpha
        maxAlpha = settings.maxAlpha
        color = settings.color
    }

    override fun singlePulse() {
        // Does nothing while a set is active, so repeated calls during a pulse are ignored; reset
        // empties the frame so addPulsingViews sees childCount 0 and rebuilds the circles.
        if (!animatorSet.isStarted && !animatorSet.isRunning) {
            reset()
            addPulsingViews()
            applyColor()
            prepareAnimation()
            animatorSet.start()
        }
    }

    override fun startPulsing() {
        if (!animatorSet.isStarted && !animatorSet.isRunning) {
            reset()
            addPulsingViews()
            applyColor()
            prepareAnimations()
            animatorSet.start()
        }
    }

    override fun stopPulsing() {
        // Ends the set, cancels it, then removes the circle views so the next start builds them
        // again.
        if (animatorSet.isStarted && animatorSet.isRunning) {
            animatorSet.apply {
                end()
                cancel()
            }
            reset()
        }
    }

    override fun passNeutralRadiusWithMargin(radius: Float, margin: Float) {
        calculateRadiusesAndResize(radius, margin)
    }

    private fun setWaves(settings: PulseAnimationSettings) {
        waves = settings.waves
        // Alpha step between waves; with waves 3, minAlpha 0.2 and maxAlpha 0.8 the step is 0.3,
        // giving 0.2, 0.5, 0.8. A single wave has no step and uses minAlpha.
        deltaAlpha = if (waves > 1) (settings.maxAlpha - settings.minAlpha) / (waves - 1) else 0f
    }

    private fun addPulsingViews() {
        if (shouldAddPulsingViews()) {
            // Every circle starts at the starting diameter; the scale animation grows it towards
            // the ending radius.
            val size = (startingRadius * 2).toInt()
            repeat(waves) { wave ->
                val alpha = minAlpha + deltaAlpha * wave
                View(context).apply {
                    background = (resources.getDrawable(R.drawable.pulse_circle) as GradientDrawable).apply {
                        setSize(size, size)
                    }
                    layoutParams = paramsForSize(size)
                    setAlpha(alpha)
                }.also { view ->
                    addView(view)
                }
            }
        }
    }

    private fun prepareAnimation() {
        preparePulsingAnimation(false)
    }

    private fun prepareAnimations() {
        preparePulsingAnimation(true)
    }

    private fun preparePulsingAnimation(infinite: Boolean) {
        val animatorList = ArrayList<Animator>()
        // Per-wave scale step. With neutral radius 100, margin 0 and 3 waves, start 80 and end 92
        // give (92 / 80 - 1) / 3 = 0.05, so the waves scale to 1.05, 1.10 and 1.15, and the last
        // one reaches 92.
        val ratio = ((endingRadius / startingRadius) - 1) / waves
        // With a single value, each animator runs from the view's current alpha down to 0.
        val fadeAnimation = ofFloat("alpha", 0f)

        forEachWaveWithIndex { view, index ->
            val scale = 1 + ratio + index * ratio
            val scaleXAnimation = ofFloat("scaleX", scale)
            val scaleYAnimation = ofFloat("scaleY", scale)
            val circleAnimation = ofPropertyValuesHolder(view, fadeAnimation, scaleXAnimation, scaleYAnimation)
            // Long division spreads the waves over one duration: 1000 / 3 = 333, so the delays are
            // 0, 333 and 666 ms.
            val startDelay = index * (ANIMATION_DURATION_MS / waves)

            // Only the repeat settings differ: one pass for singlePulse, endless restarts for
            // startPulsing.
            when (infinite) {
                true -> setupInfiniteCircleAnimation(circleAnimation, startDelay)
                else -> setupSingleCircleAnimation(circleAnimation, startDelay)
            }.also { animatorList.add(it) }
        }

        animatorSet = AnimatorSet()
        with(animatorSet) {
            playTogether(animatorList)
        }
    }

    private fun setupSingleCircleAnimation(circleAnimation: ObjectAnimator, startDelay: Long) = circleAnimation.apply {
        duration = ANIMATION_DURATION_MS
        this.startDelay = startDelay
    }

    private fun setupInfiniteCircleAnimation(circleAnimation: ObjectAnimator, startDelay: Long) =
        circleAnimation.apply {
            repeatMode = RESTART
            repeatCount = INFINITE
            duration = ANIMATION_DURATION_MS
            this.startDelay = startDelay
        }

    private fun applyColor() {
        // -1 (opaque white) keeps the drawable's own colour, which is white.
        if (color != COLOR_NONE) {
            forEachWave { view ->
                (view.background as GradientDrawable).setColor(color)
            }
        }
    }

    /**
     * Without a radius from passNeutralRadiusWithMargin, nothing is added and the set plays with
     * no animators.
     */
    private fun shouldAddPulsingViews() = childCount == 0 && startingRadius != 0f

    private fun calculateRadiusesAndResize(neutralRadius: Float, margin: Float) {
        // Neutral radius 100 and margin 10 give a start of 80 and an end of 101.2.
        startingRadius = neutralRadius * MIN_RADIUS_SCALE
        endingRadius = (neutralRadius + margin) * MAX_RADIUS_SCALE
        resize()
    }

    private fun resize() {
        // Sizes the frame to the ending diameter so the largest wave fits, for example 2 * 92 =
        // 184 px.
        if (endingRadius != 0f) {
            val size = (endingRadius * 2).toInt()
            layoutParams.apply {
                height = size
                width = size
            }
        }
    }

    private fun reset() {
        removeAllViews()
    }

    private fun forEachWave(action: (wave: View) -> Unit) {
        repeat(childCount) {
            action(getChildAt(it))
        }
    }

    private fun forEachWaveWithIndex(action: (wave: View, index: Int) -> Unit) {
        repeat(childCount) {
            action(getChildAt(it), it)
        }
    }

    private fun paramsForSize(size: Int) = LayoutParams(WRAP_CONTENT, WRAP_CONTENT).apply {
        width = size
        height = size
        gravity = Gravity.CENTER
    }

    companion object {

        private const val ANIMATION_DURATION_MS = 1000L
        private const val MIN_RADIUS_SCALE = 0.8f
        private const val MAX_RADIUS_SCALE = 0.92f
        private const val COLOR_NONE = -1

    }

}
