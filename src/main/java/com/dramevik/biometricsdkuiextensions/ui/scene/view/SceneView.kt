/*
 * Hosts a biometric challenge scene: it inflates one layout and then configures, shows and hides
 * that layout's child views according to settings objects. prepareScene rescales the camera
 * preview once and sets the background gradient, and for join-the-points settings it also styles
 * the pointer and fills challengeFrame with a starting point followed by numbered targets.
 * applySettings branches on the concrete settings type and does its work on the main thread. The
 * view keeps two pieces of state: the targets list, which stop and release empty, and the
 * previewRescaled flag, which reset and release clear so that the next prepareScene rescales
 * again.
 */
package com.dramevik.biometricsdkuiextensions.ui.scene.view

import android.content.Context
import android.graphics.RectF
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.GradientDrawable.Orientation.TOP_BOTTOM
import android.text.format.DateUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout

import com.dramevik.biometricsdkuiextensions.R
import com.dramevik.biometricsdkuiextensions.model.common.Scale2D
import com.dramevik.biometricsdkuiextensions.settings.DeviceVerticalTiltFeedback
import com.dramevik.biometricsdkuiextensions.settings.Gradient
import com.dramevik.biometricsdkuiextensions.settings.SceneSettings
import com.dramevik.biometricsdkuiextensions.settings.TappingFeedback
import com.dramevik.biometricsdkuiextensions.settings.face.FaceSceneSettings
import com.dramevik.biometricsdkuiextensions.settings.face.FeedbackSettings
import com.dramevik.biometricsdkuiextensions.settings.face.ResultSettings
import com.dramevik.biometricsdkuiextensions.settings.face.jointhepoints.JoinThePointsSceneSettings
import com.dramevik.biometricsdkuiextensions.settings.face.jointhepoints.PointerSettings
import com.dramevik.biometricsdkuiextensions.settings.face.jointhepoints.TargetSettings
import com.dramevik.biometricsdkuiextensions.settings.face.passive.OverlaySettings
import com.dramevik.biometricsdkuiextensions.settings.face.passive.OverlayTextSettings
import com.dramevik.biometricsdkuiextensions.settings.face.passive.PassiveSceneSettings
import com.dramevik.biometricsdkuiextensions.settings.face.passivevideo.PassiveVideoSceneSettings
import com.dramevik.biometricsdkuiextensions.ui.scene.drawing.DrawingArea
import com.dramevik.biometricsdkuiextensions.ui.scene.overlay.FaceOverlaySettings
import com.dramevik.biometricsdkuiextensions.ui.scene.pointer.PointerView
import com.dramevik.biometricsdkuiextensions.ui.scene.target.Target
import com.dramevik.biometricsdkuiextensions.ui.scene.target.TargetView
import com.dramevik.biometricsdkuiextensions.ui.screen.preparation.PreparationScreenSettings

import kotlinx.android.synthetic.main.scene_layout.view.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SceneView : ConstraintLayout, Scene {

    /**
     * Main-dispatcher scope, so applySettings, showFeedback and hideFeedback can be called from
     * any thread; the other methods touch views directly on the caller's thread.
     */
    private val uiScope = CoroutineScope(Dispatchers.Main)

    /**
     * Guards against compounding the preview scale: without it, a second prepareScene would
     * multiply an already-scaled size again.
     */
    private var previewRescaled: Boolean = false

    /**
     * Holds the starting point first, then the numbered targets, in the order they were added to
     * challengeFrame.
     */
    private val targets = mutableListOf<TargetView>()

    /**
     * With null attrs nothing is read and the borders stay as inflated; the showBorders attribute
     * defaults to true, and the TypedArray is recycled after its single read.
     */
    private fun attachCustomAttributes(attrs: AttributeSet?, defStyle: Int) {
        attrs?.let {
            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.SceneView, defStyle, 0)
            setSceneBorders(typedArray.getBoolean(R.styleable.SceneView_showBorders, true))
            typedArray.recycle()
        }
    }

    override fun getSceneSize(): Pair<Int, Int> =
        Pair(challengeFrame.width, challengeFrame.height)

    /**
     * For targetCount 3 the list becomes [start, 1, 2, 3], because the starting point is added
     * before the loop and bindNumber receives i + 1.
     */
    override fun setTargetCount(
        targetCount: Int,
        targetSettings: TargetSettings,
        resultSettings: ResultSettings
    ) {
        addStartingPoint(targetSettings)
        for (i in 0 until targetCount) {
            addTargetView(i).also { target ->
                target.passResultSettings(resultSettings)
                target.passSettings(targetSettings)
                target.setTextColor(targetSettings.textColor)
            }
        }

        // Raised after the targets are added, because each addView puts the new child on top of
        // the children added before it.
        pointer.bringToFront()
    }

    private fun addTargetView(number: Int): Target =
        Target(context).apply {
            bindNumber(number + 1)
            this@SceneView.challengeFrame.addView(this)
            targets.add(this)
        }

    private fun removeTargetViewsAndClearTargetList() {
        // Removes only the views this class added to challengeFrame, then empties the list so that
        // retrieveTargetViews returns nothing until targets are built again.
        targets.map(TargetView::view).forEach(challengeFrame::removeView)
        targets.clear()
    }

    override fun retrieveRootView(): View = this

    override fun retrievePointerView(): PointerView = pointer

    override fun retrieveTargetViews(): List<TargetView> = targets

    override fun retrieveCoveringView(): View = fadeInOutOverlay

    override fun retrieveDrawingView(): DrawingArea = challengeFrame

    override fun setNoTappingListener(listener: () -> Unit) {
        // Returning true consumes the event, and the listener runs once for each touch event
        // delivered to this view (down, move, up), not once per tap.
        val clickListener = OnTouchListener { _, _ ->
            listener()
            true
        }
        this.setOnTouchListener(clickListener)
    }

    override fun showNoTappingFeedback() {
        noTappingFeedbackLayout.visibility = View.VISIBLE
    }

    override fun hideNoTappingFeedback() {
        noTappingFeedbackLayout.visibility = View.INVISIBLE
    }

    override fun showDeviceVerticalTiltFeedback() {
        deviceVerticalTiltFeedbackLayout.visibility = View.VISIBLE
    }

    override fun hideDeviceVerticalTiltFeedback() {
        deviceVerticalTiltFeedbackLayout.visibility = View.INVISIBLE
    }

    /**
     * The preview scale is applied only if no earlier call has rescaled it since the last reset or
     * release. The gradient is replaced on every call, and targets are built only for
     * join-the-points settings.
     */
    override fun prepareScene(settings: SceneSettings, targetCount: Int) {
        applyPreviewScale(settings.previewScale)
        setBackgroundGradient(settings.backgroundGradient)

        if (settings is JoinThePointsSceneSettings) {
            prepareSceneForJTP(settings, targetCount)
        }
    }

    /**
     * Because setTargetCount adds views without clearing the existing ones, calling this twice
     * without stop or release leaves two sets of targets in challengeFrame.
     */
    private fun prepareSceneForJTP(settings: JoinThePointsSceneSettings, targetCount: Int) {
        settings.apply {
            applyPointerSettings(pointerSettings)
            setTargetCount(
                targetCount,
                targetSettings,
                resultSettings
            )
        }
    }

    override fun applySettings(settings: SceneSettings) {
        // The type checks are separate ifs rather than else branches, so a settings object that
        // matches several types runs every matching branch in this order. In that case the
        // vertical tilt feedback is applied more than once, and the last call wins.
        uiScope.launch {
            applyFeedbackNoTapping(settings.tappingFeedback)

            if (settings is PassiveSceneSettings) {
                applyOverlaySettings(settings.overlaySettings)
            }

            if (settings is PassiveVideoSceneSettings) {
                applyPreparationSetting(settings.preparationScreenSettings)
                applyFeedbackVerticalTilt(settings.verticalTiltFeedback)
                applyFaceOverlaySettings(settings.faceOverlaySettings)
                lowerFeedbacks()
            }

            if (settings is FaceSceneSettings) {
                applyFeedbackVerticalTilt(settings.verticalTiltFeedback)
                applyFeedbackSettings(settings.feedbackSettings)
            }
        }
    }

    private fun applyFeedbackSettings(settings: FeedbackSettings) {
        feedbackBackground.setBackgroundColor(settings.feedbackBackground.colorBackground)
        feedbackBackground.alpha = settings.feedbackBackground.alpha
        feedbackText.setTextColor(settings.colorText)
    }

    private fun lowerFeedbacks() {
        // setPadding takes pixels, so the 90 top padding is not density-scaled.
        feedbackLayout.setPadding(0, 90, 0, 0)
    }

    private fun applyOverlaySettings(overlaySettings: OverlaySettings) {
        applyOverlayImageSettings(overlaySettings)
        applyOverlayTextSettings(overlaySettings.textSettings)
    }

    private fun applyPreparationSetting(preparationScreenSettings: PreparationScreenSettings) {
        preparationScreen.applySettings(preparationScreenSettings)
    }

    private fun applyFaceOverlaySettings(faceOverlaySettings: FaceOverlaySettings) {
        passiveVideoFaceOverlay.applySettings(faceOverlaySettings)
    }

    private fun applyOverlayImageSettings(overlaySettings: OverlaySettings) {
        overlayImage.setImageResource(overlaySettings.imageRes)

        // The settings hold dimension resource IDs; getDimension converts them to pixels, and
        // toInt truncates the fraction, for example 12.75 becomes 12.
        val marginHorizontal = resources.getDimension(overlaySettings.marginHorizontal).toInt()
        val marginVertical = resources.getDimension(overlaySettings.marginVertical).toInt()
        overlayLayout.apply {
            (layoutParams as LayoutParams).setMargins(
                marginHorizontal,
                marginVertical,
                marginHorizontal,
                marginVertical
            )
        }
    }

    private fun applyOverlayTextSettings(overlayTextSettings: OverlayTextSettings) {
        overlayText.setText(overlayTextSettings.text)
        // COMPLEX_UNIT_PX is needed because getDimension has already returned pixels; the default
        // sp unit would scale the size a second time.
        overlayText.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(overlayTextSettings.textSize))
        overlayText.setTextColor(overlayTextSettings.textColor)
    }

    private fun applyFeedbackNoTapping(tappingFeedback: TappingFeedback) {
        tappingFeedbackBackground.setBackgroundColor(tappingFeedback.colorBackground)
        tappingFeedbackImage.setColorFilter(tappingFeedback.colorImage)

        tappingFeedbackTextH1.apply {
            setTextColor(tappingFeedback.colorTextH1)
            setText(tappingFeedback.textH1ResId)
        }
        tappingFeedbackText.apply {
            setTextColor(tappingFeedback.colorText)
            setText(tappingFeedback.textResId)
        }
    }

    private fun applyFeedbackVerticalTilt(verticalTiltFeedback: DeviceVerticalTiltFeedback) {
        deviceVerticalPositionFeedbackBackground.setBackgroundColor(verticalTiltFeedback.colorBackground)
        deviceVerticalPositionFeedbackImage.setColorFilter(verticalTiltFeedback.colorImage)

        deviceVerticalPositionFeedbackText.apply {
            setTextColor(verticalTiltFeedback.colorText)
            setText(verticalTiltFeedback.textResId)
        }
    }

    override fun showFeedback(feedback: String) {
        uiScope.launch {
            // A blank string such as "  " hides the layout with GONE, so it takes no space, while
            // the text is still assigned.
            feedbackLayout.visibility = if (feedback.isNotBlank()) VISIBLE else GONE
            feedbackText.text = feedback
        }
    }

    override fun hideFeedback() {
        uiScope.launch {
            feedbackLayout.visibility = GONE
        }
    }

    override fun showResultIcon(iconRes: Int, color: Int, onFinish: () -> Unit) {
        // The tint is applied to the background drawable itself, and it is set here before the
        // fade below resets this view's alpha to 0.
        feedbackResultBackgroundIcon.apply {
            visibility = View.VISIBLE
            background.setTint(color)
        }

        feedbackResultIcon.apply {
            visibility = View.VISIBLE
            setImageResource(iconRes)
            // Both the icon and its background fade from 0 to 1 over 300 ms, and the icon
            // animation calls onFinish when it ends.
            alpha = 0F
            animate()
                .alpha(1F)
                .setDuration(300L)
                .withEndAction { onFinish() }
                .start()
        }

        // Both animations start in the same main-thread pass, so the background and icon fade in
        // together; onFinish depends only on the icon's animation.
        feedbackResultBackgroundIcon.apply {
            alpha = 0F
            animate()
                .alpha(1F)
                .setDuration(300L)
                .start()
        }
    }

    override fun hideResultIcon() {
        // Alpha is left at 1 here, which is harmless because showResultIcon resets it to 0 before
        // fading in.
        feedbackResultIcon.visibility = View.GONE
        feedbackResultBackgroundIcon.visibility = View.GONE
    }

    override fun showOverlay() {
        overlayLayout.visibility = View.VISIBLE
    }

    override fun hideOverlay() {
        overlayLayout.visibility = View.GONE
    }

    override fun showPreparationView() {
        preparationScreen.visibility = VISIBLE
    }

    override fun hidePreparationView() {
        preparationScreen.visibility = GONE
    }

    override fun showPassiveVideoLayout() {
        passiveVideoLayout.visibility = VISIBLE
    }

    /**
     * The rectangle is handed straight to the overlay view, which keeps it as its faceHoleOval.
     */
    override fun updateOvalOverlay(faceHoleOval: RectF) {
        passiveVideoFaceOverlay.faceHoleOval = faceHoleOval
    }

    override fun updateOverlayProgressBar(progress: Float) {
        passiveVideoFaceOverlay.progress = progress
    }

    override fun resetOvalOverlay() {
        passiveVideoFaceOverlay.reset()
    }

    private fun applyPreviewScale(scale: Scale2D) {
        whenPreviewIsUnscaled {
            // With a 1080x1920 preview and a scale of (1.0, 0.5), the result is 1080x960; toInt
            // truncates, so 1081 * 0.5 gives 540.
            val scaledWidth = (previewSurface.width * scale.x).toInt()
            val scaledHeight = (previewSurface.height * scale.y).toInt()

            previewSurface.layoutParams.also { scaledLayoutParams ->
                scaledLayoutParams.width = scaledWidth
                scaledLayoutParams.height = scaledHeight

                // Reassigning layoutParams, rather than only mutating the object, is what makes
                // the view request a new layout with the new size.
                previewSurface.layoutParams = scaledLayoutParams
            }

            previewRescaled = true
        }
    }

    private fun setSceneBorders(showBorder: Boolean) {
        // Borders are only ever hidden here; nothing in this class shows them again.
        if (showBorder.not()) hideViews(imgBorderLB, imgBorderLT, imgBorderRB, imgBorderRT)
    }

    private fun hideViews(vararg views: View) {
        views.forEach { it.visibility = View.GONE }
    }

    private fun applyPointerSettings(settings: PointerSettings) {
        val pointerView = retrievePointerView()
        pointerView.applySettings(settings)
    }

    private fun setBackgroundGradient(gradient: Gradient) {
        val colorStart = gradient.resourceIdColorStart
        val colorEnd = gradient.resourceIdColorEnd
        // The start and end values are passed directly as the drawable's colors and blended from
        // top to bottom, and the result replaces the whole view background.
        val newBackground = GradientDrawable(TOP_BOTTOM, intArrayOf(colorStart, colorEnd))
        setBackgroundDrawable(newBackground)
    }

    private fun whenPreviewIsUnscaled(action: () -> Unit) {
        if (previewRescaled.not()) {
            action()
        }
    }

    /**
     * Unlike stop, this also calls onDestroy on the preview surface and clears the rescale flag,
     * so the next prepareScene rescales from whatever size the surface has by then.
     */
    override fun release() {
        previewSurface.onDestroy()
        removeTargetViewsAndClearTargetList()
        previewRescaled = false
    }

    /**
     * Only the rescale flag is cleared here; the targets stay in place.
     */
    override fun reset() {
        previewRescaled = false
    }

    override fun stop() {
        removeTargetViewsAndClearTargetList()
    }

    override fun showCaptureDelay(secondsToUnlock: Long, messageRes: Int) {
        if (captureDelayLayout.visibility != View.VISIBLE) {
            captureDelayLayout.visibility = View.VISIBLE
        }

        // formatElapsedTime turns 75 seconds into "01:15", and that string fills the format
        // argument of messageRes.
        captureDelayText.text = context.getString(messageRes, DateUtils.formatElapsedTime(secondsToUnlock))
    }

    override fun hideCaptureDelay() {
        captureDelayLayout.visibility = View.GONE
    }

    private fun addStartingPoint(targetSettings: TargetSettings) {
        makeStartingPoint(targetSettings).also {
            challengeFrame.addView(it)
            targets.add(it)
        }
    }

    /**
     * Unlike the numbered targets, the starting point receives no result settings and shows the
     * start_label string instead of a number.
     */
    private fun makeStartingPoint(targetSettings: TargetSettings): Target {
        return Target(context).apply {
            passSettings(targetSettings)
            setTextColor(targetSettings.textColor)
            bindText(this@SceneView.resources.getString(R.string.start_label))
        }
    }

    /**
     * Runs after the superclass constructor but before the secondary constructor bodies, so the
     * layout is inflated before attachCustomAttributes reaches the border views.
     */
    init {
        inflate(context, R.layout.scene_layout, this)
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        attachCustomAttributes(attrs, 0)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        attachCustomAttributes(attrs, defStyle)
    }
}
