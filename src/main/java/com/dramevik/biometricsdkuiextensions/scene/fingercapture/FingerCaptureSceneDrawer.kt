/*
 * Turns rotated finger rectangles into drawing data scaled to the scene and sends them to the
 * scene's drawing view. Each rectangle is scaled per axis, given the stroke Paint built once from
 * the rectangle settings, and paired with its orientation. The whole list goes out as one
 * DrawingRect together with the corner radius. destroy clears the drawing and hides the covering
 * view, and animator works on those same two views.
 */
package com.dramevik.biometricsdkuiextensions.scene.fingercapture

import android.graphics.Paint
import android.graphics.RectF
import android.view.View
import android.widget.FrameLayout

import com.dramevik.biometricsdkuiextensions.model.common.Scale2D
import com.dramevik.biometricsdkuiextensions.model.drawing.DrawingNone
import com.dramevik.biometricsdkuiextensions.model.drawing.DrawingRect
import com.dramevik.biometricsdkuiextensions.model.drawing.RectNode
import com.dramevik.biometricsdkuiextensions.scene.SceneDrawer
import com.dramevik.biometricsdkuiextensions.settings.finger.FingerSceneSettings
import com.dramevik.biometricsdkuiextensions.settings.finger.RectangleSettings
import com.dramevik.biometricsdkuiextensions.ui.animator.DefaultCaptureSceneAnimator
import com.dramevik.biometricsdkuiextensions.ui.animator.SceneAnimator
import com.dramevik.biometricsdkuiextensions.ui.scene.view.Scene

/**
 * Draw and provide drawing data to draw so it can be actually handled at [Scene.retrieveDrawingView]
 */
internal class FingerCaptureSceneDrawer(scale: Scale2D, sceneView: Scene, val settings: FingerSceneSettings) :
    SceneDrawer(scale, sceneView), FingerCaptureDrawer {

    /**
     * We provide rectangle lines but empty style of fill.
     */
    private val lineStyle = settings.rectangleSettings.lineStyle()

    /**
     * Define line style of rectangle displayed around user's finger.
     */
    private fun RectangleSettings.lineStyle() = Paint().apply {
        // Inside apply the bare receiver is the Paint, so this@lineStyle is needed to read the
        // RectangleSettings values.
        color = this@lineStyle.color
        style = LINE_STYLE
        strokeWidth = this@lineStyle.strokeWidth
    }

    /**
     * DrawingNone replaces any shown rectangles, and GONE removes the covering view from layout.
     */
    override fun destroy() {
        sceneView.retrieveDrawingView().passDrawingData(DrawingNone())
        sceneView.retrieveCoveringView().visibility = View.GONE
    }

    /**
     * The drawing view must be a FrameLayout, or this cast throws.
     */
    override fun animator(): SceneAnimator = DefaultCaptureSceneAnimator(
        sceneView.retrieveCoveringView(),
        sceneView.retrieveDrawingView() as FrameLayout
    )

    /**
     * One DrawingRect carries all rectangles of an update with the shared corner radius, and an
     * empty list gives one with no nodes.
     */
    override fun drawFingerRect(list: List<Pair<RectF, Int>>) {
        val rectNodes = list.map {
            RectNode(
                rect = it.first.transformCaptureView(),
                style = lineStyle,
                orientation = it.second
            )
        }
        sceneView.retrieveDrawingView().passDrawingData(
            DrawingRect(
                rectNodes, settings.rectangleSettings.cornerRadius
            )
        )
    }

    private fun RectF.transformCaptureView(): RectF {
        // Maps preview coordinates to scene coordinates: with scale (2, 2), (330, 100, 430, 200)
        // becomes (660, 200, 860, 400).
        return RectF(
            left * scale.x,
            top * scale.y,
            right * scale.x,
            bottom * scale.y
        )
    }

    companion object {
        private val LINE_STYLE = Paint.Style.STROKE
    }

    override fun onStart() {}
}
