/*
 * Shows a captured image in a circular view, with a colored stroke and a square checkmark badge,
 * all inflated from one layout into this ConstraintLayout. Every constructor inflates that layout,
 * so the children exist before setImage or setStrokeColor look them up by id. On each measure pass
 * the badge is resized to a quarter of the offered width.
 */
package com.dramevik.biometricsdkuiextensions.ui.addons.result

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout

import com.dramevik.biometricsdkuiextensions.R
import com.dramevik.biometricsdkuiextensions.ui.addons.OvalImageView

class CaptureResultImageView : ConstraintLayout {
    constructor(context: Context) : super(context) {
        inflate(context, R.layout.capture_result_image_view, this)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        inflate(context, R.layout.capture_result_image_view, this)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context, attrs, defStyleAttr
    ) {
        inflate(context, R.layout.capture_result_image_view, this)
    }

    /**
     * Changing the badge's layout params after super.onMeasure requests another layout pass. For
     * example, a 400 px width spec gives a 100 by 100 px badge.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // The size part of the width measure spec is passed on as the root width.
        calculateCheckmarkSize(View.MeasureSpec.getSize(widthMeasureSpec))
    }

    fun setImage(image: Bitmap) {
        val circleView = findViewById<OvalImageView>(R.id.circleView)
        circleView.setImage(image)
    }

    /**
     * One color tints both the badge background and the image inside the stroke view, so the two
     * always match.
     */
    fun setStrokeColor(color: Int) {
        val checkmarkBackground = findViewById<FrameLayout>(R.id.checkmarkBackground)
        checkmarkBackground.backgroundTintList = ColorStateList.valueOf(color)

        val strokeView = findViewById<OvalImageView>(R.id.strokeView)
        // This ImageView is searched for among strokeView's own children, not from this layout's
        // root.
        val imageSource = strokeView.findViewById<ImageView>(R.id.imageSource)
        imageSource.imageTintList = ColorStateList.valueOf(color)
    }

    private fun calculateCheckmarkSize(rootWidth: Int) {
        // Integer division drops the remainder, so a width of 402 gives 100.
        val checkmarkWidth = rootWidth / 4
        val checkmarkBackground = findViewById<FrameLayout>(R.id.checkmarkBackground)
        val checkmarkLayoutParams = checkmarkBackground.layoutParams
        checkmarkLayoutParams.width = checkmarkWidth
        checkmarkLayoutParams.height = checkmarkWidth
        // Assigning the params back is what makes the badge pick up its new size.
        checkmarkBackground.layoutParams = checkmarkLayoutParams
    }
}
