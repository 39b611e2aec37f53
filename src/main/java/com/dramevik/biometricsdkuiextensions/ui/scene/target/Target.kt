/*
 * Renders one target of the join-the-points scene as a custom view inflated from target_layout. It
 * layers a background image, a tinted solid-color shape, a Lottie stability progress, a pulse
 * view, a number or label, and an optional current-target mark. passSettings should come before
 * the state methods, because it loads the progress animation and the pulse settings that
 * setActive, setCaptured and the failure icon act on. A sizing method then shows the target once.
 * After that, the state methods restyle it in place, and each returns this so calls chain. The
 * resized, spawned and pointed flags keep sizing, spawning and the pointing scale from being
 * repeated.
 */
package com.dramevik.biometricsdkuiextensions.ui.scene.target

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.graphics.ColorFilter
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup

import com.airbnb.lottie.LottieProperty
import com.airbnb.lottie.model.KeyPath
import com.airbnb.lottie.value.LottieFrameInfo
import com.airbnb.lottie.value.SimpleLottieValueCallback
import com.dramevik.biometricsdkuiextensions.R
import com.dramevik.biometricsdkuiextensions.model.common.Position
import com.dramevik.biometricsdkuiextensions.settings.face.ResultSettings
import com.dramevik.biometricsdkuiextensions.settings.face.jointhepoints.TargetSettings
import com.dramevik.biometricsdkuiextensions.settings.face.jointhepoints.TargetSettingsBuilder
import com.dramevik.biometricsdkuiextensions.settings.face.jointhepoints.TextSettings
import com.dramevik.biometricsdkuiextensions.ui.scene.SceneElement
import kotlinx.android.synthetic.main.target_layout.view.*
import kotlin.math.max

class Target : SceneElement, TargetView {

    companion object {
        /**
         * Margin is size divided by this with integer division: size 100 gives margin 12 and an
         * extended size of 112.
         */
        private const val MARGIN_DIVIDER_SIZE = 8
        private const val POINTING_DURATION = 500L
        /**
         * A pointed target animates to 130% of its size over POINTING_DURATION milliseconds, and
         * notPointed animates it back to 100%.
         */
        private const val SCALE_POINTED = 1.3f
        private const val SCALE_NORMAL = 1f
        private const val SPAWN_SCALE_TIME = 800L
        /**
         * Multiplied by the spawn index so targets pop in one after another: index 3 starts after
         * 600 ms.
         */
        private const val SPAWN_DELAY = 200L
        private const val REGULAR_TEXT_FONT_SIZE = 15F
    }

    private val progressAnimationResId = R.raw.progress_animation
    /**
     * Set by the first sizing call; later calls to either sizing method return without changing
     * anything.
     */
    private var resized: Boolean = false
    private var spawned: Boolean = false
    private var pointed: Boolean = false

    /**
     * Defaults stay in use until passSettings replaces them.
     */
    private var settings = TargetSettingsBuilder().build()
    /**
     * Null until passResultSettings is called; while null, captureSuccessIcon and
     * captureFailureIcon do nothing.
     */
    private var resultSettings: ResultSettings? = null

    constructor(context: Context) : super(context) {
        inflate(context, R.layout.target_layout, this)
        // Each constructor starts the target hidden; it is shown only by a sizing method.
        hide()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        inflate(context, R.layout.target_layout, this)
        hide()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        inflate(context, R.layout.target_layout, this)
        hide()
    }

    override fun setAppearance(resourceId: Int, color: Int) {
        backgroundImage.setBackgroundResource(resourceId)
        // The tint goes on the existing background drawable of the solid-color layer, so that
        // layer needs a background in the layout.
        backgroundImageSolidColor.background.setTint(color)
    }

    override fun updatePosition(position: Position): TargetView {
        changePosition(position)
        return this
    }

    override fun position(): Position = Position(x, y)

    override fun updateStability(stability: Int): TargetView {
        progressStability.setProgress(stability.toFloat())
        // Stability is read as 0–100: 50 becomes Lottie progress 0.5, while progressStability
        // receives the raw 50.
        progressStabilityAnimation.progress = stability.toFloat() / 100F
        return this
    }

    override fun setActive(): TargetView {
        setAppearance(settings.selectedImageId, settings.selectedImageSolidColor)
        // Recolors every layer under "Shape Layer 1" with the selected color;
        // applyProgressAnimation separately tints "Shape Layer 3" with progressColor.
        progressStabilityAnimation.addValueCallback(
            KeyPath("Shape Layer 1", "**"),
            LottieProperty.COLOR_FILTER,
            object : SimpleLottieValueCallback<ColorFilter> {
                override fun getValue(frameInfo: LottieFrameInfo<ColorFilter>): ColorFilter {
                    return PorterDuffColorFilter(settings.selectedImageSolidColor, PorterDuff.Mode.SRC_ATOP)
                }
            }
        )
        // Pulsing starts only when the pulse settings ask for at least one wave.
        whenPulseAnimationConfigured {
            pulseView.startPulsing()
        }
        startCurrentMark()
        return this
    }

    override fun setStartingPoint(): TargetView {
        setAppearance(settings.startingPointImageId, settings.startingPointSolidColor)
        return this
    }

    override fun setCaptured(): TargetView {
        stopCurrentMark()
        // Once captured, the number stays gone; nothing in this class makes it visible again.
        txtNumber.visibility = View.GONE
        // Undoes any pointing scale before the captured look is applied.
        notPointed()
        setAppearance(settings.capturedImageId, settings.capturedImageSolidColor)
        // Pulsing is stopped under the same wave-count condition that setActive uses to start it.
        whenPulseAnimationConfigured {
            pulseView.stopPulsing()
        }
        // The captured opacity applies only to the background image and the text, not to the
        // solid-color layer.
        backgroundImage.alpha = settings.capturedOpacity
        txtNumber.alpha = settings.capturedOpacity
        progressStabilityAnimation.visibility = View.INVISIBLE
        return this
    }

    override fun passSettings(settings: TargetSettings): TargetView {
        this.settings = settings
        applySettings()
        return this
    }

    override fun passResultSettings(resultSettings: ResultSettings): TargetView {
        this.resultSettings = resultSettings
        return this
    }

    override fun setSizeAndShow(size: Int, scale: Float): TargetView {
        if(!resized) {
            val margin = calculateTargetMargin(size)
            // Example: size 100 and scale 2 give margin 12, extended size 112, background margin
            // 12 and a pulse neutral radius of 112.
            val extendedSize = size + margin

            // Half of the margin goes on each side, scaled to screen size.
            val backgroundMargin: Float = margin / 2F * scale

            setSize(extendedSize, extendedSize, scale)
            applyTargetBackgroundMargin(backgroundMargin.toInt())
            pulseView.passNeutralRadiusWithMargin(extendedSize * scale / 2, backgroundMargin)
            show()

            resized = true
        }
        return this
    }

    override fun setStartingPointSizeAndShow(scale: Float): TargetView {
        if(!resized) {

            val xMargin = calculateTargetMargin(settings.startingPointSize.widthInPixels)
            val yMargin = calculateTargetMargin(settings.startingPointSize.heightInPixels)

            val finalMeasuredTargetWidth = settings.startingPointSize.widthInPixels + xMargin
            val finalMeasuredTargetHeight = settings.startingPointSize.heightInPixels + yMargin

            // The larger scaled half-margin is used for all four sides: width 80 and height 40 at
            // scale 1 give margins 10 and 5, so 5 is used.
            val backgroundMargin: Float = max(xMargin / 2F * scale, yMargin / 2F * scale)

            setSize(finalMeasuredTargetWidth, finalMeasuredTargetHeight, scale)
            applyTargetBackgroundMargin(backgroundMargin.toInt())
            // The starting point shows neither pulse nor stability progress.
            pulseView.visibility = View.INVISIBLE
            progressStabilityAnimation.visibility = View.INVISIBLE
            show()
            resized = true
        }
        return this
    }

    override fun bindNumber(number: Int): TargetView {
        // Numbers are bound under NUMBERS_ONLY or ALL.
        if(shouldBindText(TextSettings.NUMBERS_ONLY)){
            txtNumber.text = number.toString()
        }
        return this
    }

    override fun bindText(text: String): TargetView {
        if(shouldBindText(TextSettings.LABELS_ONLY)){
            // Labels switch to sans-serif at 15sp, while numbers keep the typeface and size from
            // the layout.
            txtNumber.typeface = Typeface.SANS_SERIF
            txtNumber.setTextSize(TypedValue.COMPLEX_UNIT_SP, REGULAR_TEXT_FONT_SIZE)
            txtNumber.text = text
        }
        return this
    }

    override fun setTextColor(color: Int): TargetView {
        txtNumber.setTextColor(color)
        return this
    }

    override fun captureSuccessIcon(): TargetView {
        // Success only swaps the icon and hides progress; unlike failure, it leaves the text,
        // pulse, mark and scale as they are.
        if (resultSettings != null) {
            progressStability.visibility = View.GONE
            progressStabilityAnimation.visibility = View.GONE
            setAppearance(resultSettings!!.successImageResourceId, resultSettings!!.successImageSolidColor)
        }
        return this
    }

    override fun captureFailureIcon(): TargetView {
        if (resultSettings != null) {
            notPointed()
            txtNumber.visibility = View.GONE
            progressStability.visibility = View.GONE
            progressStabilityAnimation.visibility = View.GONE
            setAppearance(resultSettings!!.failureImageResourceId, resultSettings!!.failureImageSolidColor)
            whenPulseAnimationConfigured {
                pulseView.stopPulsing()
            }
            stopCurrentMark()
        }
        return this
    }

    override fun pointed(): TargetView {
        // The flag keeps repeated calls from restarting the scale animation.
        if(!pointed) {
            pointed = true
            increaseScale()
        }
        return this
    }

    override fun notPointed(): TargetView {
        if(pointed) {
            pointed = false
            resetScale()
        }
        return this
    }

    override fun view(): View {
        return acquireView()
    }

    override fun radius(): Float {
        // Half of the laid-out width in pixels, which ignores scaleX and is 0 before layout.
        return  width / 2F
    }

    private fun applySettings(): TargetView {
        // After settings arrive, the target starts in the not-selected look until a state method
        // changes it.
        setAppearance(settings.notSelectedImageId, settings.notSelectedSolidColor)
        pulseView.applySettings(settings.pulseAnimation)
        applyProgressAnimation(settings.progressColor)
        return this
    }

    private fun resetScale() {
        animate()
            .scaleX(1f)
            .scaleY(1f)
            .setStartDelay(0)
            .setDuration(POINTING_DURATION)
            .start()
    }

    private fun increaseScale() {
        animate()
            .scaleX(SCALE_POINTED)
            .scaleY(SCALE_POINTED)
            .setStartDelay(0)
            .setDuration(POINTING_DURATION)
            .start()
    }

    private fun applyProgressAnimation(progressColor: Int) {
        // Loads the progress animation and tints its "Shape Layer 3" layers; progressStability is
        // hidden, so only the Lottie progress is visible.
        progressStabilityAnimation.setAnimation(progressAnimationResId)
        progressStabilityAnimation.addValueCallback(
            KeyPath("Shape Layer 3", "**"),
            LottieProperty.COLOR_FILTER,
            object : SimpleLottieValueCallback<ColorFilter> {
                override fun getValue(frameInfo: LottieFrameInfo<ColorFilter>): ColorFilter {
                    return PorterDuffColorFilter(progressColor, PorterDuff.Mode.SRC_ATOP)
                }
            }
        )
        progressStability.visibility = View.GONE
    }

    private fun startCurrentMark() {
        // The mark is shown and played only when settings.markCurrentTarget is set.
        whenShowMarkOnTarget {
            currentTargetAnimation.visibility = View.VISIBLE
            currentTargetAnimation.playAnimation()
        }
    }

    private fun stopCurrentMark() {
        whenShowMarkOnTarget {
            currentTargetAnimation.cancelAnimation()
            currentTargetAnimation.visibility = View.GONE
        }
    }

    private fun calculateTargetMargin(rawSize: Int): Int = rawSize / MARGIN_DIVIDER_SIZE

    /**
     * The margins go on the root view's layout params; the cast throws if those params are not
     * MarginLayoutParams.
     */
    private fun applyTargetBackgroundMargin(margin: Int) {
        (root.layoutParams as ViewGroup.MarginLayoutParams).setMargins(
            margin,
            margin,
            margin,
            margin
        )
    }

    override fun spawn(index: Int): TargetView {
        // Only the first call animates, so each target spawns once.
        if(!spawned) {
            spawned = true
            playSpawnScale(index)
        }
        return this
    }

    private fun whenShowMarkOnTarget(action: () -> Unit){
        if(settings.markCurrentTarget) {
            action()
        }
    }

    private fun whenPulseAnimationConfigured(action: () -> Unit){
        if(settings.pulseAnimation.waves > 0) {
            action()
        }
    }

    private fun playSpawnScale(index: Int) {
        // Scale is zeroed first so the target grows in from nothing; when the grow ends, pulseView
        // fires a single pulse.
        scaleX = 0F
        scaleY = 0F
        animate()
            .scaleX(1F)
            .scaleY(1F)
            .setDuration(SPAWN_SCALE_TIME)
            .setStartDelay((SPAWN_DELAY * index))
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator?) {
                    super.onAnimationEnd(animation)
                    pulseView.singlePulse()
                }
            })
            .start()
    }

    private fun shouldBindText(option: TextSettings): Boolean {
        // ALL matches every option, so text binds under both bindNumber and bindText.
        return settings.textSettings == TextSettings.ALL || settings.textSettings == option
    }

}
