// Stand-in for the Kotlin Android Extensions' synthetic views of layout activity_tuto_v2 (the plugin is
// not served): each view of the layout that the code names, found by its id in the activity.
package kotlinx.android.synthetic.main.activity_tuto_v2

import android.app.Activity
import com.dramevik.portail_citoyen_android.R

/**
 * Each property finds its view of activity_tuto_v2 by id with findViewById at every read, where
 * the plugin keeps the views it has found in a cache for the activity.
 */
val Activity.back_tutoV2: android.widget.ImageView get() = findViewById(R.id.back_tutoV2)
val Activity.titleBar_tutov2: android.widget.TextView get() = findViewById(R.id.titleBar_tutov2)
val Activity.progressBar_tuto: android.widget.ProgressBar get() = findViewById(R.id.progressBar_tuto)
val Activity.title_tuto: android.widget.TextView get() = findViewById(R.id.title_tuto)
val Activity.title_desc_tuto: android.widget.TextView get() = findViewById(R.id.title_desc_tuto)
val Activity.layout_img: androidx.constraintlayout.widget.ConstraintLayout get() = findViewById(R.id.layout_img)
val Activity.anim_tuto: com.airbnb.lottie.LottieAnimationView get() = findViewById(R.id.anim_tuto)
val Activity.desc_tuto_nfc: android.widget.TextView get() = findViewById(R.id.desc_tuto_nfc)
val Activity.error_tuto: android.widget.TextView get() = findViewById(R.id.error_tuto)
val Activity.desc_tuto: android.widget.TextView get() = findViewById(R.id.desc_tuto)
val Activity.tuto_can: android.widget.EditText get() = findViewById(R.id.tuto_can)
val Activity.where_can_tuto: android.widget.TextView get() = findViewById(R.id.where_can_tuto)
val Activity.tuto_button: android.widget.Button get() = findViewById(R.id.tuto_button)
