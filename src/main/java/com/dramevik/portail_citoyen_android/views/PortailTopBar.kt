/*
 * Inflates the top bar layout into itself and sets the title text from the first attribute of the
 * PortailTopBar styleable, falling back to app_name.
 */
package com.dramevik.portail_citoyen_android.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.dramevik.portail_citoyen_android.R
import timber.log.Timber

class PortailTopBar : LinearLayout {

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        // Timber.tag applies only to the next logging call, so it has to come right before
        // Timber.d.
        Timber.tag("PortailTopBar")
        Timber.d("constructor")
        updateView(attrs)
    }
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        Timber.tag("PortailTopBar")
        Timber.d("constructor")
        updateView(attrs)
    }

    private fun updateView(attrs : AttributeSet?){
        LayoutInflater.from(context).inflate(R.layout.top_bar_component, this, true)
        val styleAttributes = context.obtainStyledAttributes(attrs, R.styleable.PortailTopBar)
        try {
            // getResourceId returns the app_name id when the attribute is missing or is not a
            // resource reference, so a literal string given there is not used.
            val title = styleAttributes.resources.getText(styleAttributes.getResourceId(0, R.string.app_name))
            findViewById<TextView>(R.id.top_bar_title).text = title
        } finally {
            styleAttributes.recycle()
        }
    }
}
