// Stand-in for the Kotlin Android Extensions' synthetic views of layout activity_deroulement (the plugin is
// not served): each view of the layout that the code names, found by its id in the activity.
package kotlinx.android.synthetic.main.activity_deroulement

import android.app.Activity
import com.dramevik.portail_citoyen_android.R

/**
 * Each access here calls findViewById again, whereas the Kotlin Android Extensions plugin caches
 * the views it finds in the activity.
 */
val Activity.button_retour_deroulement: android.widget.ImageView get() = findViewById(R.id.button_retour_deroulement)
val Activity.titleBar_etapes: android.widget.TextView get() = findViewById(R.id.titleBar_etapes)
val Activity.text1_deroulement: android.widget.TextView get() = findViewById(R.id.text1_deroulement)
val Activity.partie2: androidx.constraintlayout.widget.ConstraintLayout get() = findViewById(R.id.partie2)
val Activity.image_pin: android.widget.ImageView get() = findViewById(R.id.image_pin)
val Activity.text2_deroulement: android.widget.TextView get() = findViewById(R.id.text2_deroulement)
val Activity.text3_deroulement: android.widget.TextView get() = findViewById(R.id.text3_deroulement)
val Activity.text4_deroulement: android.widget.TextView get() = findViewById(R.id.text4_deroulement)
val Activity.text5_deroulement: android.widget.TextView get() = findViewById(R.id.text5_deroulement)
val Activity.partie6: androidx.constraintlayout.widget.ConstraintLayout get() = findViewById(R.id.partie6)
val Activity.text6_deroulement: android.widget.TextView get() = findViewById(R.id.text6_deroulement)
val Activity.button_continuer_deroulement: android.widget.Button get() = findViewById(R.id.button_continuer_deroulement)
val Activity.layout_wait_deroulement: androidx.constraintlayout.widget.ConstraintLayout get() = findViewById(R.id.layout_wait_deroulement)
val Activity.wait_deroulement: android.widget.ProgressBar get() = findViewById(R.id.wait_deroulement)
val Activity.wait_begin: android.widget.TextView get() = findViewById(R.id.wait_begin)
