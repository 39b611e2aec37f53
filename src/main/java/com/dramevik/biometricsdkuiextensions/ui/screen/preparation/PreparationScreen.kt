package com.dramevik.biometricsdkuiextensions.ui.screen.preparation

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.dramevik.biometricsdkuiextensions.R

/**
 * A LinearLayout that inflates preparation_loader_layout into itself from each of its three
 * constructors. Because of this, it gets the same children whether it is built in code or from
 * XML, with or without a default style attribute. applySettings then recolors those children: the
 * root background, the title and description text, and, by tinting, the progress bar's
 * indeterminate drawable and background. It looks up each child by id on every call, so the layout
 * ids must stay in step with this class.
 */
class PreparationScreen: LinearLayout {

    constructor(context: Context): super(context) {
        inflate(context, R.layout.preparation_loader_layout, this)
    }

    constructor(context: Context, attrs: AttributeSet?): super(context, attrs) {
        inflate(context, R.layout.preparation_loader_layout, this)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int): super(context, attrs, defStyleAttr) {
        inflate(context, R.layout.preparation_loader_layout, this)
    }

    fun applySettings(settings: PreparationScreenSettings){
        findViewById<LinearLayout>(R.id.preparationRoot).setBackgroundColor(settings.backgroundColor)
        findViewById<TextView>(R.id.preparationDescription).setTextColor(settings.colorTextDescription)
        findViewById<TextView>(R.id.preparationTitle).setTextColor(settings.colorTextTitle)
        findViewById<ProgressBar>(R.id.preparationProgressBar).indeterminateDrawable.setTint(
            settings.colorProgressFill
        )
        findViewById<ProgressBar>(R.id.preparationProgressBar).background.setTint(
            settings.colorProgressBackground
        )
    }
}
