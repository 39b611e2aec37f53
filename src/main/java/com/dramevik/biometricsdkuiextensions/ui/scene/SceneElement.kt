/*
 * Gives scene elements a shared FrameLayout base that implements SceneElementView. Sizing replaces
 * the layout params with scaled, centered ones. Positioning puts the view's center on a given
 * point. Hiding keeps the view's layout space.
 */
package com.dramevik.biometricsdkuiextensions.ui.scene

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import com.dramevik.biometricsdkuiextensions.model.common.Position

/**
 * Base view for elements placed on the scene.
 */
abstract class SceneElement : FrameLayout, SceneElementView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Multiplies both dimensions by scale and truncates toward zero, e.g. 100 x 50 at scale 1.5
     * gives 150 x 75; gravity CENTER only applies inside a FrameLayout parent.
     */
    override fun setSize(width: Int, height: Int, scale: Float) {
        val scaledSize = scale.let { scaleSize(width, height, scale) }
        layoutParams = FrameLayout.LayoutParams(scaledSize.first, scaledSize.second).apply {
            gravity = Gravity.CENTER
        }
    }

    private fun scaleSize(width: Int, height: Int, scale: Float): Pair<Int, Int> =
        Pair((width * scale).toInt(), (height * scale).toInt())

    /**
     * Uses the current laid-out width and height, so before layout, when both are 0, the element's
     * corner rather than its center lands on the point.
     */
    override fun changePosition(position: Position) {
        x = position.x - width / 2.0f
        y = position.y - height / 2.0f
    }

    override fun show() {
        visibility = View.VISIBLE
    }

    override fun hide() {
        // INVISIBLE rather than GONE, so the element keeps its space and size while hidden.
        visibility = View.INVISIBLE
    }

    override fun acquireView(): View {
        return this
    }
}
