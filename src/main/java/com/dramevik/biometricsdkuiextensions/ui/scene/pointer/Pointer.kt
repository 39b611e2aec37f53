/*
 * Renders a movable pointer whose look and behaviour come from PointerSettings, and implements
 * PointerView so a scene can drive it through position, enable and collision calls. applySettings
 * must run first, because it sets the lateinit type and collisionAction that updatePosition and
 * the collision callbacks read. A pulsing pointer runs a circular pulse animation sized from
 * dimension resources. A tracking pointer hides that pulse and rotates to match its direction from
 * the origin as it moves.
 */
package com.dramevik.biometricsdkuiextensions.ui.scene.pointer

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import com.dramevik.biometricsdkuiextensions.R
import com.dramevik.biometricsdkuiextensions.model.common.Position
import com.dramevik.biometricsdkuiextensions.model.common.Vector2
import com.dramevik.biometricsdkuiextensions.settings.face.jointhepoints.PointerCollisionAction
import com.dramevik.biometricsdkuiextensions.settings.face.jointhepoints.PointerSettings
import com.dramevik.biometricsdkuiextensions.settings.face.jointhepoints.PointerType
import com.dramevik.biometricsdkuiextensions.settings.face.jointhepoints.PulseAnimationSettings
import com.dramevik.biometricsdkuiextensions.ui.addons.CircularPulseView
import com.dramevik.biometricsdkuiextensions.ui.scene.SceneElement

class Pointer : SceneElement, PointerView {
    /**
     * Start point for tracking rotation; it stays at (0, 0) until updateOriginPosition is called.
     */
    var originPosition: Position = Position(0f, 0f)

    /**
     * Set only in applySettings for PULSING or TRACKING; any other type leaves it unset, and
     * updatePosition then throws when it reads it.
     */
    lateinit var type: PointerType

    lateinit var collisionAction: PointerCollisionAction

    constructor(context: Context) : super(context) {
        inflate(context, R.layout.pointer_layout, this)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        inflate(context, R.layout.pointer_layout, this)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        inflate(context, R.layout.pointer_layout, this)
    }

    /**
     * Swaps the background drawable before tinting, so the tint lands on the new drawable rather
     * than the old one.
     */
    override fun setAppearance(@DrawableRes resourceId: Int, @ColorInt color: Int) {
        findViewById<View>(R.id.pointerBackground).setBackgroundResource(resourceId)
        findViewById<View>(R.id.pointerBackground).background.setTint(color)
    }

    override fun disable() {
        hide()
        isEnabled = false
        findViewById<CircularPulseView>(R.id.pulseView).stopPulsing()
    }

    override fun enable() {
        show()
        isEnabled = true
        // Restarts pulsing for every type; a tracking pointer's pulse view stays invisible from
        // prepareTrackingPointer.
        prepareAndStartPulseAnimation()
    }

    override fun updatePosition(position: Position) {
        changePosition(position)
        if (type == PointerType.TRACKING) {
            changeRotation(position, originPosition)
        }
    }

    override fun updateOriginPosition(position: Position) {
        originPosition = position
    }

    /**
     * Rotation is Vector2.angle between the vector from startPosition to pointPosition and the
     * unit x direction (1, 0).
     */
    private fun changeRotation(pointPosition: Position, startPosition: Position) {
        val directionVector = Vector2(1f, 0f)
        val vector = Vector2.fromPositions(startPosition, pointPosition)
        rotation = Vector2.angle(vector, directionVector)
    }

    override fun position(): Position {
        return Position(x, y)
    }

    override fun applySettings(settings: PointerSettings) {
        setAppearance(settings.imageResourceId, settings.solidColor)
        when (settings.type) {
            PointerType.PULSING -> preparePulsingPointer(settings.pulseAnimationSettings)
            PointerType.TRACKING -> prepareTrackingPointer()
            else -> {}
        }
        collisionAction = settings.collisionAction
    }

    private fun preparePulsingPointer(pulseAnimationSettings: PulseAnimationSettings) {
        findViewById<CircularPulseView>(R.id.pulseView).applySettings(pulseAnimationSettings)
        prepareAndStartPulseAnimation()
        type = PointerType.PULSING
    }

    private fun prepareTrackingPointer() {
        findViewById<CircularPulseView>(R.id.pulseView).visibility = INVISIBLE
        type = PointerType.TRACKING
    }

    /**
     * Half the laid-out width, e.g. 80 px wide gives 40; before layout the width is 0, so the
     * radius is 0.
     */
    override fun radius(): Float {
        return width.toFloat() / 2
    }

    override fun enabled(): Boolean {
        return isEnabled
    }

    override fun pointerOverActiveTarget() {
        // Only HIDE changes anything, and it sets visibility directly, so isEnabled and the pulse
        // animation stay as they are.
        when (collisionAction) {
            PointerCollisionAction.HIDE -> hidePointer()
            else -> {}
        }
    }

    override fun pointerLeftActiveTarget() {
        when (collisionAction) {
            PointerCollisionAction.HIDE -> showPointer()
            else -> {}
        }
    }

    private fun showPointer() {
        visibility = VISIBLE
    }

    private fun hidePointer() {
        visibility = INVISIBLE
    }

    private fun prepareAndStartPulseAnimation() {
        val pulseMaxPadding = resources.getDimension(R.dimen.default_pointer_pulse_max_size)
        // The diameter is the max size minus the min size, e.g. max 20 and min 8 give 12.
        val pulseAnimationDiameter = pulseMaxPadding - resources.getDimension(R.dimen.default_pointer_pulse_min_size)
        findViewById<CircularPulseView>(R.id.pulseView)
            .passNeutralRadiusWithMargin(pulseMaxPadding, pulseAnimationDiameter)
        findViewById<CircularPulseView>(R.id.pulseView).startPulsing()
    }
}
