package com.dramevik.portail_citoyen_android.utils

import android.graphics.Paint
import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.TypefaceSpan

class CustomTypefaceSpan(family: String, private val newType: Typeface) :
    TypefaceSpan(family) {
    override fun updateDrawState(ds: TextPaint) {
        applyCustomTypeFace(ds, newType)
    }

    override fun updateMeasureState(paint: TextPaint) {
        applyCustomTypeFace(paint, newType)
    }

    companion object {
        private fun applyCustomTypeFace(paint: Paint, tf: Typeface) {
            val oldStyle: Int
            val old: Typeface? = paint.typeface
            // A paint that has no typeface of its own (a text view without a font family) draws plain
            oldStyle = old?.style ?: Typeface.NORMAL
            // Styles the old typeface had but the new one lacks are emulated
            val fake = oldStyle and tf.style.inv()
            if (fake and Typeface.BOLD != 0) {
                paint.isFakeBoldText = true
            }
            if (fake and Typeface.ITALIC != 0) {
                // A negative skew slants the glyphs right, imitating italic.
                paint.textSkewX = -0.25f
            }
            // Set last, after the old typeface's style has been read.
            paint.typeface = tf
        }
    }
}
