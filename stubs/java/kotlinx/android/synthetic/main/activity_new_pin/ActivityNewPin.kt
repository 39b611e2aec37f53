// Stand-in for the Kotlin Android Extensions' synthetic views of layout activity_new_pin (the plugin is
// not served): each view of the layout that the code names, found by its id in the activity.
package kotlinx.android.synthetic.main.activity_new_pin

import android.app.Activity
import com.dramevik.portail_citoyen_android.R

/**
 * Each access here calls findViewById again, whereas the Kotlin Android Extensions plugin caches
 * the views it finds in the activity.
 */
val Activity.retour_pin: android.widget.ImageView get() = findViewById(R.id.retour_pin)
val Activity.progressBar_pin: android.widget.ProgressBar get() = findViewById(R.id.progressBar_pin)
val Activity.titleBar_pin: android.widget.TextView get() = findViewById(R.id.titleBar_pin)
val Activity.title_new_pin: android.widget.TextView get() = findViewById(R.id.title_new_pin)
val Activity.title_desc_new_pin: android.widget.TextView get() = findViewById(R.id.title_desc_new_pin)
val Activity.imgPin_layout: androidx.constraintlayout.widget.ConstraintLayout get() = findViewById(R.id.imgPin_layout)
val Activity.nfc_pin: android.widget.ImageView get() = findViewById(R.id.nfc_pin)
val Activity.anim_nfc_pin: com.airbnb.lottie.LottieAnimationView get() = findViewById(R.id.anim_nfc_pin)
val Activity.desc_new_pin: android.widget.TextView get() = findViewById(R.id.desc_new_pin)
val Activity.editText_layout: androidx.constraintlayout.widget.ConstraintLayout get() = findViewById(R.id.editText_layout)
val Activity.editText_can: android.widget.EditText get() = findViewById(R.id.editText_can)
val Activity.editText_new_pin: android.widget.EditText get() = findViewById(R.id.editText_new_pin)
val Activity.editText_confirm_pin: android.widget.EditText get() = findViewById(R.id.editText_confirm_pin)
val Activity.where_can_pin: android.widget.TextView get() = findViewById(R.id.where_can_pin)
val Activity.button_new_pin: android.widget.Button get() = findViewById(R.id.button_new_pin)
