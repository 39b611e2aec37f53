/*
 * Builds a bottom bar from an inflated layout. It has a help area that opens HelpActivity and,
 * when the view's first styleable attribute is true, shows a row of language buttons generated
 * from the comma-separated LANGS string. Clicking a language other than the current one switches
 * the locale through LocaleManager. It then calls the caller-supplied updateMethod so the host can
 * refresh, and then restyles that button. Styling always compares each button against
 * Utils.getLangue, so the current language is the one drawn with the inactive background.
 */
package com.dramevik.portail_citoyen_android.views

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.dramevik.portail_citoyen_android.R
import com.dramevik.portail_citoyen_android.activities.HelpActivity
import com.dramevik.portail_citoyen_android.lang.LocaleManager
import com.dramevik.portail_citoyen_android.utils.Utils
import timber.log.Timber

class PortailBottomBar : LinearLayout {

    /**
     * Must be assigned before a user taps a language other than the current one, or the click
     * throws because the lateinit is still unset.
     */
    lateinit var updateMethod : () -> Unit

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    /**
     * The one- and two-argument constructors also end here, and only this path attaches the help
     * listeners. It does so after updateView because the help views exist only once the layout has
     * been inflated.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        Timber.d("constructor")
        updateView(attrs)
        findViewById<ConstraintLayout>(R.id.help_layout).setOnClickListener {
            val intent = Intent(context, HelpActivity::class.java)
            context.startActivity(intent)
        }
        findViewById<ImageButton>(R.id.help_button).setOnClickListener {
            val intent = Intent(context, HelpActivity::class.java)
            context.startActivity(intent)
        }
    }
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        Timber.d("constructor")
        updateView(attrs)
    }

    private fun updateView(attrs : AttributeSet?){
        LayoutInflater.from(context).inflate(R.layout.bottom_bar_component, this, true)
        val styleAttributes = context.obtainStyledAttributes(attrs, R.styleable.PortailBottomBar)
        // Index 0 is the first attribute of the PortailBottomBar styleable. When it is false or
        // absent, the language row is set to GONE, but its buttons are still built below.
        val showlang = styleAttributes.getBoolean(0, false)
        findViewById<LinearLayout>(R.id.lang_layout).visibility = if(showlang)View.VISIBLE else View.GONE
        val langs = context.getString(R.string.LANGS)
        // For a value such as fr,en this yields two buttons with one divider between them. Entries
        // are used exactly as written, so any spaces around the commas stay part of the code
        // compared with the current language and passed to LocaleManager.
        var langList = langs.split(",").toList()
        Timber.i("list de langs : $langList")
        langList.forEach { lang ->
            val langButton = Button(context, null, R.style.Widget_AppCompat_Button_Borderless)
            langButton.setBackgroundResource(R.drawable.bottom_button_bg_inactive)
            langButton.textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 5f, this.resources.displayMetrics)
            langButton.setTextColor(ContextCompat.getColor(context, android.R.color.white))
            val btnSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40f, this.resources.displayMetrics).toInt()
            val lp = LayoutParams(btnSize, btnSize)
            lp.marginEnd = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5f, this.resources.displayMetrics).toInt()
            lp.marginStart = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5f, this.resources.displayMetrics).toInt()
            langButton.layoutParams = lp
            langButton.gravity = Gravity.CENTER
            langButton.text = lang.uppercase()
            updateButton(langButton, lang)
            langButton.setOnClickListener {
                // Tapping the language that is already active does nothing.
                if(Utils.getLangue(context) != lang) {
                    LocaleManager.getInstance().setLocale(context, lang)
                    updateMethod()
                    updateButton(langButton, lang)
                }
            }
            findViewById<LinearLayout>(R.id.lang_layout).addView(langButton)
            // A divider follows every button except those whose entry equals the last entry, so a
            // repeated last entry also gets no divider.
            if(lang != langList.last()) {
                val vline = View(context)
                vline.setBackgroundColor(ContextCompat.getColor(context, R.color.main_color_app))
                val lineWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, this.resources.displayMetrics).toInt()
                val  lineHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20f, this.resources.displayMetrics).toInt()
                val lp = LayoutParams(lineWidth, lineHeight)
                lp.gravity = Gravity.CENTER_VERTICAL
                vline.layoutParams = lp
                findViewById<LinearLayout>(R.id.lang_layout).addView(vline)
            }
        }
    }

    private fun updateButton(button: Button, lang: String){
        // Every button starts with the active background and white text, and switches to the
        // inactive background with dark gray text only when lang is the current language.
        button.background = context.getDrawable(R.drawable.bottom_button_bg_active)
        button.setTextColor(Color.WHITE)
        if(Utils.getLangue(context) == lang){
            button.background = context.getDrawable(R.drawable.bottom_button_bg_inactive)
            button.setTextColor(Color.DKGRAY)
        }
    }

}
