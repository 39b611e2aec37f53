/*
 * Shows a toast built from a custom layout, with the message in its text view, placed near the
 * bottom and shown for the long duration.
 */
package com.dramevik.portail_citoyen_android.utils

import android.app.Activity
import android.view.Gravity
import android.widget.TextView
import android.widget.Toast
import com.dramevik.portail_citoyen_android.R

fun Toast.showCustomToast(activity: Activity, message: String){
    val layout = activity.layoutInflater.inflate(
        R.layout.toast_layout,
        activity.findViewById(R.id.toast_container)
    )
    val text = layout.findViewById<TextView>(R.id.toast_text)
    text.text = message
    this.setGravity(Gravity.BOTTOM, 0, 40)
    this.duration = Toast.LENGTH_LONG
    this.view = layout
    this.show()
}
