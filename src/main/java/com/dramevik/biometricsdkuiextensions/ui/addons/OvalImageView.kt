/*
 * Shows a bitmap inside a card inflated from a layout. onMeasure measures the card square from the
 * width spec and sets the inner card's corner radius to half that width, which rounds the square
 * into a circle. setImage puts the bitmap into the inflated ImageView.
 */
package com.dramevik.biometricsdkuiextensions.ui.addons

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import androidx.cardview.widget.CardView
import com.dramevik.biometricsdkuiextensions.R

class OvalImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : CardView(context, attrs, defStyleAttr) {

    init {
        inflate(context, R.layout.oval_image_view, this)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Passing the width spec for both dimensions makes the height follow the width.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec)
        findViewById<CardView>(R.id.rootOvalView).apply {
            // Half of the pixel width taken from the measure spec, without the mode bits.
            this.radius = (View.MeasureSpec.getSize(widthMeasureSpec) / 2).toFloat()
        }
        cardElevation = 0f
    }

    fun setImage(image: Bitmap) {
        findViewById<ImageView>(R.id.imageSource).setImageBitmap(image)
    }
}
