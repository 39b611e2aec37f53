/*
 * Draws a tinted backdrop over the whole view with a transparent oval cut out of it, plus a ring
 * around that oval whose filled arc tracks progress. Setting faceHoleOval recomputes the ring
 * bounds and redraws. Setting progress only redraws. applySettings changes colors without
 * invalidating. Order in onDraw matters: the cutout must follow the background and come before the
 * ring, or the ring would be erased.
 */
package com.dramevik.biometricsdkuiextensions.ui.scene.overlay

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

class FaceOverlay  @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val holePaint: Paint = Paint().apply {
        style = Paint.Style.FILL
        color = Color.argb(0, 0, 0, 0)
        // CLEAR erases pixels already drawn in this view's layer, which punches the hole through
        // the background.
        xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
    }
    private val faceProgressStrokeWidth = 20f
    /**
     * Half the stroke width, so a 20-wide stroke centered 10 outside the hole has its inner edge
     * on the hole's edge.
     */
    private val faceProgressMarginFromFaceHole = faceProgressStrokeWidth / 2
    private val faceProgressOvalPaint: Paint = Paint().apply {
        strokeWidth = faceProgressStrokeWidth
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_OVER)
    }

    private val faceProgressArcPaint: Paint = Paint().apply {
        isAntiAlias = true
        style = Paint.Style.STROKE
        strokeWidth = faceProgressStrokeWidth
    }

    private var backGroundColor: Int = Color.WHITE
    private var faceProgress: RectF = DEFAULT_OVAL_RECTF
    private var faceHoleOvalCopy: RectF = DEFAULT_OVAL_RECTF

    companion object {
        private const val DEFAULT_PROGRESS_STATUS: Float = 0.0F
        private val DEFAULT_OVAL_RECTF = RectF(0.0F, 0.0F, 0.0F, 0.0F)
    }

    init {
        // Gives the view its own offscreen layer, so CLEAR works on this view's pixels.
        setLayerType(View.LAYER_TYPE_HARDWARE, null)
    }

    var faceHoleOval: RectF = DEFAULT_OVAL_RECTF
        set(value) {
            field = value
            setFaceHoleOvalCopy(value)
            invalidate()
        }

    var progress: Float = DEFAULT_PROGRESS_STATUS
        set(value) {
            field = value
            invalidate()
        }

    /**
     * The ring bounds are the hole grown by the margin on every side, e.g. hole 100,200,300,500
     * gives ring 90,190,310,510.
     */
    private fun setFaceHoleOvalCopy(value: RectF) {
        faceHoleOvalCopy = value
        faceProgress = RectF(
            value.left - faceProgressMarginFromFaceHole,
            value.top - faceProgressMarginFromFaceHole,
            value.right + faceProgressMarginFromFaceHole,
            value.bottom + faceProgressMarginFromFaceHole
        )
    }

    fun applySettings(settings: FaceOverlaySettings) {
        // backgroundAlpha is a 0..1 fraction scaled to 0..255, e.g. 0.8 gives 204; the alpha byte
        // of backgroundColor is discarded.
        val alpha = (0xff * settings.backgroundAlpha).toInt()
        val red = (settings.backgroundColor shr 16) and 0xFF
        val green = (settings.backgroundColor shr 8) and 0xFF
        val blue = (settings.backgroundColor) and 0xFF
        backGroundColor = Color.argb(alpha,red,green,blue)
        faceProgressOvalPaint.color = settings.progressBar.progressBackground
        faceProgressArcPaint.color = settings.progressBar.progressFill
    }

    override fun onDraw(canvas: Canvas) {
        canvas.drawColor(backGroundColor)
        canvas.drawOval(faceHoleOvalCopy, holePaint)
        canvas.drawOval(faceProgress, faceProgressOvalPaint)
        // Starts at 0 degrees (3 o'clock) and sweeps clockwise by 360 times progress, so progress
        // 0.25 draws a quarter ring.
        canvas.drawArc(faceProgress, 0f, 360 * progress, false, faceProgressArcPaint)
        super.onDraw(canvas)
    }

    fun reset() {
        progress = 0f
        faceProgress = DEFAULT_OVAL_RECTF
        // Runs the setter, which recomputes faceProgress from the zero rect as -10,-10,10,10 and
        // triggers a redraw.
        faceHoleOval = DEFAULT_OVAL_RECTF
    }

}
