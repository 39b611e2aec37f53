/*
 * An info screen inside a step-by-step flow. It reads a ParcoursStepChecker from the "stepper"
 * intent extra and fills its texts according to the flow type and card version. It then routes the
 * user onward, always passing the same stepper object to the next screen. The next button asks the
 * stepper for the following screen. Back and skip lead to MainActivity, except in the TUTO flow,
 * where skip jumps ahead a step and back opens InfoActivity2. Every path that leaves the screen
 * starts its target and then calls finish().
 */
package com.dramevik.portail_citoyen_android.activities

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout

import com.dramevik.portail_citoyen_android.R
import com.dramevik.portail_citoyen_android.utils.ParcoursCnie
import com.dramevik.portail_citoyen_android.utils.ParcoursStep
import com.dramevik.portail_citoyen_android.utils.ParcoursStepChecker
import com.dramevik.portail_citoyen_android.utils.ParcoursType
import com.dramevik.portail_citoyen_android.utils.PopUpBuilder
import com.dramevik.portail_citoyen_android.utils.SharedPreferenceManager
import com.dramevik.portail_citoyen_android.utils.Utils

import timber.log.Timber

class InfoActivity : AppCompatActivity() {

    /**
     * Replaced in onCreate by the instance from the intent. The listeners and onBackPressed read
     * this field when they run, so they always see that instance and any step changes made to it.
     */
    private var stepper = ParcoursStepChecker()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Timber.d("->onCreate")
        setContentView(R.layout.activity_info)
        supportActionBar?.hide()

        // Re-enabled on each creation. The click handler disables it before navigating, so a
        // double tap cannot start the next screen twice.
        findViewById<Button>(R.id.next_button_info).isEnabled = true

        // The suppression covers getSerializableExtra(String), which is deprecated on recent API
        // levels. The cast throws if the extra is absent or of another type, so every screen
        // opening this one must put a stepper.
        @Suppress("DEPRECATION")
        stepper = intent.getSerializableExtra("stepper") as ParcoursStepChecker

        // This must run after the stepper is assigned; otherwise the texts would be chosen from
        // the default instance.
        afficheViews(stepper.parcours, stepper.cnie)

        findViewById<Button>(R.id.next_button_info).setOnClickListener {
            Timber.d("next_button_info2")
            findViewById<Button>(R.id.next_button_info).isEnabled = false
            // The returned intent gets the stepper attached, so the next screen can read it in its
            // own onCreate.
            stepper.goToNextStep(stepper, this).apply { putExtra("stepper", stepper) }.run {
                startActivity(this)
                finish()
            }
        }
        findViewById<ConstraintLayout>(R.id.back_button_info).setOnClickListener {
            Timber.d("back_button_info")
            Intent(this, MainActivity::class.java).run {
                startActivity(this)
                finish()
            }
        }
        findViewById<CheckBox>(R.id.checkBox_info).setOnClickListener {
            Timber.d("checkBox_info")
            // The choice is written to shared preferences at once on every click. Unchecking
            // stores false rather than removing the key.
            if (findViewById<CheckBox>(R.id.checkBox_info).isChecked) {
                Utils.spmSetBool(SharedPreferenceManager.DONT_SHOW_INFO, true, this)
            } else {
                Utils.spmSetBool(SharedPreferenceManager.DONT_SHOW_INFO, false, this)
            }
        }
        findViewById<Button>(R.id.button_pass_info).setOnClickListener {
            Timber.d("button_pass_info")
            if (stepper.parcours == ParcoursType.CREATE_PIN) {
                showPopupPIN()
            } else {
                val intent: Intent
                if (stepper.parcours == ParcoursType.TUTO) {
                    // Setting the step first makes goToNextStep compute the destination from
                    // RECO_FACIALE_V1 instead of the current step.
                    stepper.step = ParcoursStep.RECO_FACIALE_V1
                    intent = stepper.goToNextStep(stepper, this)
                } else {
                    intent = Intent(this, MainActivity::class.java)
                }
                intent.apply { putExtra("stepper", stepper)}.run {
                    startActivity(this)
                    finish()
                }
            }
        }
    }

    override fun onBackPressed() {
        Timber.d("onBackPressed")
        super.onBackPressed()
        // Outside TUTO, back returns to MainActivity. In TUTO it opens InfoActivity2 and hands
        // over the same stepper.
        if (stepper.parcours != ParcoursType.TUTO) {
            Intent(this, MainActivity::class.java).run {
                startActivity(this)
                finish()
            }
        } else {
            val intent = Intent(this, InfoActivity2::class.java).putExtra("stepper", stepper)
            startActivity(intent)
        finish()
        }
    }

    /**
     * TUTO shows the skip button and description and hides the checkbox and back button; other
     * flows show and hide the opposite pairs. In TUTO, the card version picks one of two text
     * sets. For a null or other version, text1 to text3 keep whatever the layout defines.
     */
    private fun afficheViews(parcoursType: ParcoursType?, parcoursCnie : ParcoursCnie?) {
        Timber.d("afficheViews")
        if (parcoursType == ParcoursType.TUTO) {
            Utils.showVisibles(findViewById<Button>(R.id.button_pass_info),
                    findViewById<TextView>(R.id.title_desc_info))
            Utils.showGones(findViewById<CheckBox>(R.id.checkBox_info),
                    findViewById<ConstraintLayout>(R.id.back_button_info))

            findViewById<TextView>(R.id.title_info).text = getString(R.string.title_info_first_open)
            findViewById<TextView>(R.id.title_desc_info).text = getString(R.string.title_info_first_open_desc)
            when (parcoursCnie) {
                ParcoursCnie.CNIE_V2 -> {
                    findViewById<TextView>(R.id.text1_info).text = getString(R.string.text1_info_first_open_v2)
                    findViewById<TextView>(R.id.text2_info).text = getString(R.string.text2_info_first_open_v2)
                    findViewById<TextView>(R.id.text3_info).text = getString(R.string.text3_info_first_open_v2)
                } ParcoursCnie.CNIE_V1 -> {
                findViewById<TextView>(R.id.text1_info).text = getString(R.string.text1_info_first_open_v1)
                findViewById<TextView>(R.id.text2_info).text = getString(R.string.text2_info_first_open_v1)
                findViewById<TextView>(R.id.text3_info).text = getString(R.string.text3_info_first_open_v1)
            } else -> {}
            }
        } else {
            Utils.showVisibles(findViewById<CheckBox>(R.id.checkBox_info),
            findViewById<ConstraintLayout>(R.id.back_button_info))
            Utils.showGones(findViewById<TextView>(R.id.title_desc_info),
            findViewById<Button>(R.id.button_pass_info))

            findViewById<TextView>(R.id.title_info).text = getString(R.string.title_info)
            findViewById<TextView>(R.id.text1_info).text = getString(R.string.text1_info)
            findViewById<TextView>(R.id.text2_info).text = getString(R.string.text2_info)
            findViewById<TextView>(R.id.text3_info).text = getString(R.string.text3_info)
        }
    }

    /**
     * Two callbacks are given. The first restarts the flow as CREATE_PIN at DETECTION with the
     * enrollment flag; the second returns to MainActivity.
     */
    private fun showPopupPIN() {
        Timber.d("showPopup")
        PopUpBuilder.popUp(this, R.string.title_popup_PIN, R.string.desc_popup_PIN, R.string.text2_v2_etape_mask,
            R.string.ignore, null,
            {
                stepper.parcours = ParcoursType.CREATE_PIN
                stepper.step = ParcoursStep.DETECTION
                stepper.goToNextStep(stepper, this).apply {
                    // Assigning flags replaces any flags goToNextStep already set on the intent,
                    // rather than adding to them.
                    flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                    putExtra("FOR_ENROLLMENT_KEY", true)
                    putExtra("stepper", stepper)
                }.run {
                    startActivity(this)
                    finish()
                }
            },
            {
                Intent(this, MainActivity::class.java).run {
                    startActivity(this)
                    finish()
                }
            }
        ).showPopup()
    }
}
