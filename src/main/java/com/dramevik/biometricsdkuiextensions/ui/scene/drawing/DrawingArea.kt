/*
 * Renders the most recently passed DrawingData onto its own canvas. passDrawingData stores the
 * data and requests a redraw. onDraw then dispatches on the data's concrete type to draw either a
 * list of styled paths or a list of rotated rounded rectangles. Each new data object fully
 * replaces the previous one.
 */
package com.dramevik.biometricsdkuiextensions.ui.scene.drawing

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.widget.FrameLayout
import com.dramevik.biometricsdkuiextensions.model.drawing.DrawingData
import com.dramevik.biometricsdkuiextensions.model.drawing.DrawingNone
import com.dramevik.biometricsdkuiextensions.model.drawing.DrawingPath
import com.dramevik.biometricsdkuiextensions.model.drawing.DrawingRect

/**
 * Area for drawings.
 */
class DrawingArea : FrameLayout, Drawing {
    /**
     * Starts as DrawingNone, which the dispatch ignores, so nothing is drawn until data arrives.
     */
    private var drawingData: DrawingData = DrawingNone()

    constructor (context: Context) : super(context) {
        // A ViewGroup skips onDraw by default; clearing this flag in every constructor makes
        // onDraw run.
        setWillNotDraw(false)
    }

    constructor (context: Context, attrs: AttributeSet?) : super(context, attrs) {
        setWillNotDraw(false)
    }

    constructor (context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs, defStyleAttr
    ) {
        setWillNotDraw(false)
    }

    override fun passDrawingData(data: DrawingData) {
        drawingData = data
        invalidate()
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)

        canvas?.let {
            handleDrawingData(canvas = it)
        }
    }

    private fun handleDrawingData(
        canvas: Canvas
    ) {
        // Copied to a local val so the smart casts in the when branches hold for a mutable
        // property.
        val data = drawingData
        // Any other DrawingData type, including DrawingNone, draws nothing.
        when (data) {
            is DrawingRect -> drawRectData(canvas, data)
            is DrawingPath -> drawPathData(canvas, data)
        }
    }

    private fun drawPathData(canvas: Canvas, drawingPath: DrawingPath) {
        drawingPath.nodes.forEach {
            canvas.drawPath(it.path, it.style)
        }
    }

    private fun drawRectData(canvas: Canvas, drawingRect: DrawingRect) {
        drawingRect.rects.forEach {
            // The save/restore pair scopes each rotation to one rect, so rotations do not add up
            // across the list.
            canvas.save()
            // Rotates by orientation degrees about the rect's own center, so the rect turns in
            // place; all rects share one corner radius.
            canvas.rotate(
                it.orientation.toFloat(),
                it.rect.centerX(),
                it.rect.centerY()
            )
            canvas.drawRoundRect(
                it.rect,
                drawingRect.cornerRadiusSettings.rx,
                drawingRect.cornerRadiusSettings.ry,
                it.style
            )
            canvas.restore()
        }
    }
}
