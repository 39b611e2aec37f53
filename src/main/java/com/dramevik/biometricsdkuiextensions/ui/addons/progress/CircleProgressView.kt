/*
 * Draws a single stroked arc whose sweep is progress divided by maxProgress of a full circle,
 * starting at startAngle. Paint colour, stroke width, start angle and maximum come from XML
 * attributes, or from resource defaults when the view is built in code. setProgress stores the
 * value and redraws, and the layout editor draws the attribute's progress instead. Measuring
 * forces a square, and size changes recompute the arc's rectangle inset by the stroke thickness.
 */
package com.dramevik.biometricsdkuiextensions.ui.addons.progress

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Paint.ANTI_ALIAS_FLAG
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.dramevik.biometricsdkuiextensions.R

class CircleProgressView : View {

    private val paint = Paint(ANTI_ALIAS_FLAG)
    private var bounds = RectF()

    private var startAngle: Float = 0f
    private var currentProgress: Float = 0f
    /**
     * Set by setProgress and drawn at runtime; currentProgress holds the XML value, used only in
     * edit mode.
     */
    private var actualProgress: Float = 0f
    private var initialStartAngle: Float = 0f
    private var maxProgress: Float = 0f
    private var thickness: Float = 0f

    private var animSwoopDuration: Long = 0
    private var animSyncDuration: Long = 0
    private var color: Int = 0
    private var size = 0

    constructor(context: Context) : super(context) {
        // The style and cap are set in every constructor because paint is shared. Colour and width
        // come from the attributes, or from the defaults when the view is created in code.
        paint.setStyle(DEFAULT_PAINT_STYLE)
        paint.strokeCap = DEFAULT_PAINT_CAP
        maxProgress = resources.getInteger(R.integer.cpv_default_max_progress).toFloat()
        thickness = resources.getDimensionPixelSize(R.dimen.cpv_default_thickness).toFloat()
        initialStartAngle = resources.getInteger(R.integer.cpv_default_start_angle).toFloat()
        startAngle = initialStartAngle
        color = resources.getColor(R.color.cpv_default_color)
        updatePaint()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        paint.setStyle(DEFAULT_PAINT_STYLE)
        paint.strokeCap = DEFAULT_PAINT_CAP
        loadAttrs(attrs, 0)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        paint.setStyle(DEFAULT_PAINT_STYLE)
        paint.strokeCap = DEFAULT_PAINT_CAP
        loadAttrs(attrs, defStyleAttr)
    }

    fun setProgress(progress: Float) {
        actualProgress = progress
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        val horizontalPadding = paddingLeft + paddingRight
        val verticalPadding = paddingTop + paddingBottom
        // Keeps the content square. For example, 300 x 200 with 10 px padding on each side gives
        // min(280, 180) = 180, measured as 200 x 200.
        size = findLowerValue(measuredWidth - horizontalPadding,measuredHeight - verticalPadding)

        setMeasuredDimension(size + horizontalPadding, size + verticalPadding)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        // Takes the smaller side including padding, unlike onMeasure, which subtracts it.
        size = findLowerValue(w, h)
        updateBounds()
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)

        val progress = if (isInEditMode) currentProgress else actualProgress
        // maxProgress comes from the attributes or the defaults. For example, progress 25 of 100
        // sweeps 90 degrees.
        val sweepAngle = progress / maxProgress * CIRCLE_DEGREES

        canvas?.drawArc(bounds, startAngle, sweepAngle, false, paint)
    }

    /**
     * Returns the smaller argument, or the second one when they are equal.
     */
    private fun findLowerValue(firstValue : Int, secondValue : Int) = if (firstValue >= secondValue) secondValue else firstValue

    private fun updateBounds() {
        // Insets the arc by the thickness. For example, size 200, no padding and thickness 10 give
        // (10, 10, 190, 190).
        bounds.set(paddingLeft + thickness,
            paddingTop + thickness,
            size - paddingLeft - thickness,
            size - paddingTop - thickness)
    }

    private fun loadAttrs(attrs: AttributeSet?, defStyleAttr: Int) {
        // With null attrs nothing is read and every field keeps its zero value.
        if (attrs != null) {
            val array = context.obtainStyledAttributes(attrs, R.styleable.CircleProgressView, defStyleAttr, 0)

            currentProgress = array.getFloat(R.styleable.CircleProgressView_cpv_progress, resources.getInteger(R.integer.cpv_default_progress).toFloat())
            maxProgress = array.getFloat(R.styleable.CircleProgressView_cpv_maxProgress, resources.getInteger(R.integer.cpv_default_max_progress).toFloat())
            thickness = array.getDimensionPixelSize(R.styleable.CircleProgressView_cpv_thickness, resources.getDimensionPixelSize(R.dimen.cpv_default_thickness)).toFloat()
            initialStartAngle = array.getFloat(R.styleable.CircleProgressView_cpv_startAngle, resources.getInteger(R.integer.cpv_default_start_angle).toFloat())
            color = array.getColor(R.styleable.CircleProgressView_cpv_color, resources.getColor(R.color.cpv_default_color))
            animSwoopDuration = array.getInteger(R.styleable.CircleProgressView_cpv_animSwoopDuration, resources.getInteger(R.integer.cpv_default_anim_swoop_duration)).toLong()
            animSyncDuration = array.getInteger(R.styleable.CircleProgressView_cpv_animSyncDuration, resources.getInteger(R.integer.cpv_default_anim_sync_duration)).toLong()

            startAngle = initialStartAngle

            updatePaint()
            // The typed array is recycled after all values and the paint are set.
            array.recycle()
        }
    }

    /**
     * Must run after color and thickness change, since onDraw only reads the paint.
     */
    private fun updatePaint() {
        paint.color = color
        paint.strokeWidth = thickness
    }

    companion object {

        private val DEFAULT_PAINT_STYLE = Paint.Style.STROKE
        private val DEFAULT_PAINT_CAP = Paint.Cap.BUTT

        private const val CIRCLE_DEGREES = 360
    }

}
