/*
 * Shows an information screen before a step of a parcours. It reads the ParcoursStepChecker passed
 * in the "stepper" extra and fills the title, texts and button label from its parcours and, for
 * TUTO, its cnie. The Next button asks stepper.goToNextStep for the following Intent and forwards
 * the same stepper in it. The checkbox stores a per-parcours "don't show" flag through
 * Utils.spmSetBool. Cancel and Back go to MainActivity, except that Back in TUTO returns to
 * ChoixCNIEActivity with the stepper.
 */
package com.dramevik.portail_citoyen_android.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import com.dramevik.portail_citoyen_android.R
import com.dramevik.portail_citoyen_android.utils.ParcoursCnie
import com.dramevik.portail_citoyen_android.utils.ParcoursStepChecker
import com.dramevik.portail_citoyen_android.utils.ParcoursType
import com.dramevik.portail_citoyen_android.utils.SharedPreferenceManager
import com.dramevik.portail_citoyen_android.utils.Utils
import timber.log.Timber

class InfoActivity2: AppCompatActivity() {
    /**
     * The default instance only exists until onCreate replaces it with the one from the intent;
     * the click listeners and onBackPressed all read this field.
     */
    private var stepper = ParcoursStepChecker()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        Timber.d("-> onCreate")
        setContentView(R.layout.activity_info2)
        supportActionBar?.hide()
        // The click listener disables this button, so a second tap cannot start a second next
        // screen; each new instance of the screen starts with it enabled.
        findViewById<Button>(R.id.next_button_info2).isEnabled = true

        // The unsafe cast throws if the "stepper" extra is missing or has another type, so every
        // caller must put a ParcoursStepChecker under that key.
        stepper = intent.getSerializableExtra("stepper") as ParcoursStepChecker
        // This must come after the stepper is read, because the layout choice depends on its
        // parcours and cnie.
        afficheViews(stepper.parcours, stepper.cnie)

        findViewById<Button>(R.id.next_button_info2).setOnClickListener {
            Timber.d("next_button_info2")
            findViewById<Button>(R.id.next_button_info2).isEnabled = false

            // The Intent comes entirely from goToNextStep, which receives this stepper and this
            // activity as context. This screen only adjusts that Intent afterwards.
            val intent = stepper.goToNextStep(stepper, this)
            // Only parcours other than AUTHENT and CREATE_PIN get these changes. The flags
            // assignment replaces any flags goToNextStep may have set, and the target also
            // receives FOR_ENROLLMENT_KEY = true.
            if((stepper.parcours != ParcoursType.AUTHENT) && (stepper.parcours != ParcoursType.CREATE_PIN)){
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                intent.putExtra("FOR_ENROLLMENT_KEY", true)
            }
            // The stepper is attached after the flags, so whatever the next screen is, it
            // continues with the same parcours state; finish() then drops this screen from the
            // back stack.
            intent.putExtra("stepper", stepper)
            startActivity(intent)
            finish()
        }

        // Cancel opens MainActivity without the stepper, so the current parcours is abandoned.
        findViewById<ConstraintLayout>(R.id.cancel_button_info2).setOnClickListener{
            Timber.d("cancel_button_info2")
            val intent = Intent(this, MainActivity::class.java)
            startActivity(intent)
            finish()
        }

        // Remembers whether this info screen should be skipped next time for the current parcours
        findViewById<CheckBox>(R.id.checkBox_info2).setOnClickListener {
            Timber.d("checkBox_info2")
            // By the time the click listener runs, the checkbox has already toggled, so isChecked
            // is the new state. Checking stores true and unchecking stores false.
            if (findViewById<CheckBox>(R.id.checkBox_info2).isChecked){
                // Each parcours has its own key. For example, CHANGE_MDP checked writes
                // DONT_SHOW_INFO_MDP = true, and AUTHENT writes DONT_SHOW_INFO_QRCODE. TUTO and
                // any other parcours write nothing, and the checkbox is hidden in TUTO anyway.
                when(stepper.parcours) {
                    ParcoursType.CREATE_PIN -> Utils.spmSetBool(
                        SharedPreferenceManager.DONT_SHOW_INFO_PIN,
                        true,
                        this
                    )
                    ParcoursType.CHANGE_MDP -> Utils.spmSetBool(
                        SharedPreferenceManager.DONT_SHOW_INFO_MDP,
                        true,
                        this
                    )
                    ParcoursType.AUTHENT -> Utils.spmSetBool(
                        SharedPreferenceManager.DONT_SHOW_INFO_QRCODE,
                        true,
                        this
                    )
                    ParcoursType.CHANGE_MAIL_TEL -> Utils.spmSetBool(
                        SharedPreferenceManager.DONT_SHOW_INFO_CHANGE_MAIL_TEL,
                        true,
                        this
                    )
                    else -> {}
                }
            } else {
                // This mirrors the branch above with false, so unchecking clears the same key that
                // checking set.
                when(stepper.parcours) {
                    ParcoursType.CREATE_PIN -> Utils.spmSetBool(
                        SharedPreferenceManager.DONT_SHOW_INFO_PIN,
                        false,
                        this
                    )
                    ParcoursType.CHANGE_MDP -> Utils.spmSetBool(
                        SharedPreferenceManager.DONT_SHOW_INFO_MDP,
                        false,
                        this
                    )
                    ParcoursType.AUTHENT -> Utils.spmSetBool(
                        SharedPreferenceManager.DONT_SHOW_INFO_QRCODE,
                        false,
                        this
                    )
                    ParcoursType.CHANGE_MAIL_TEL -> Utils.spmSetBool(
                        SharedPreferenceManager.DONT_SHOW_INFO_CHANGE_MAIL_TEL,
                        false,
                        this
                    )
                    else -> {}
                }
            }
        }
    }

    /**
     * For TUTO, Back reopens ChoixCNIEActivity carrying the stepper, so the card choice can be
     * made again. Every other parcours goes to MainActivity without it, like Cancel.
     */
    override fun onBackPressed() {
        Timber.d("onBackPressed")
        if(stepper.parcours != ParcoursType.TUTO) {
            val intent = Intent(this, MainActivity::class.java)
            startActivity(intent)
            finish()
        } else {
            val intent = Intent(this, ChoixCNIEActivity::class.java)
                .putExtra("stepper", stepper)
            startActivity(intent)
            finish()
        }
    }

    /**
     * Both arguments are nullable. A null parcours is not matched by any named branch, so it gets
     * the final else layout with the QR code title. In TUTO, a cnie other than CNIE_V1 or CNIE_V2
     * (null included) leaves the three texts with their layout contents while still making them
     * visible.
     */
    private fun afficheViews(parcours: ParcoursType?, cnie: ParcoursCnie?) {
        Timber.d("afficheViews")
        when (parcours) {
            ParcoursType.CREATE_PIN -> {
                // The views passed to Utils.showVisibles are exactly the ones this branch fills
                // with text.
                Utils.showVisibles(
                    arrayOf(
                        this.findViewById<TextView>(R.id.text1_info2),
                        this.findViewById<TextView>(R.id.text2_info2),
                        this.findViewById<TextView>(R.id.text3_info2)
                    )
                )
                this.findViewById<TextView>(R.id.title_info2).text =
                    this.getString(R.string.change_PIN)
                // Utils.spanPolice receives the full string, its companion _mask string and the
                // font file name roboto_black.ttf. Its result replaces the plain text of the view.
                this.findViewById<TextView>(R.id.text1_info2).text = Utils.spanPolice(
                    this,
                    getString(R.string.text1_change_PIN),
                    getString(R.string.text1_change_PIN_mask),
                    "roboto_black.ttf"
                )
                this.findViewById<TextView>(R.id.text2_info2).text = Utils.spanPolice(
                    this,
                    getString(R.string.text2_change_PIN),
                    getString(R.string.text2_change_PIN_mask),
                    "roboto_black.ttf"
                )
                this.findViewById<TextView>(R.id.text3_info2).text =
                    this.getString(R.string.text3_change_PIN)
                this.findViewById<Button>(R.id.next_button_info2).text = this.getString(R.string.choose_PIN)
            }
            ParcoursType.CHANGE_MDP -> {
                Utils.showVisibles(
                    arrayOf(
                        this.findViewById<TextView>(R.id.text1_info2),
                        this.findViewById<TextView>(R.id.text2_info2)
                    )
                )
                // This parcours uses only two texts. Setting text3 to GONE frees its space, which
                // INVISIBLE would not do.
                this.findViewById<TextView>(R.id.text3_info2).visibility = View.GONE
                this.findViewById<TextView>(R.id.title_info2).text = this.getString(R.string.change_mdp)
                this.findViewById<TextView>(R.id.text1_info2).text = Utils.spanPolice(
                    this,
                    getString(R.string.text1_change_mdp),
                    getString(R.string.text1_change_mdp_mask),
                    "roboto_black.ttf"
                )
                this.findViewById<TextView>(R.id.text2_info2).text = Utils.spanPolice(
                    this,
                    getString(R.string.text2_change_mdp),
                    getString(R.string.text2_change_mdp_mask),
                    "roboto_black.ttf"
                )
                this.findViewById<Button>(R.id.next_button_info2).text = this.getString(R.string.button_change_mdp)
            }
            // This is the only branch that shows title_desc_info2 and fills it.
            ParcoursType.TUTO -> {
                Utils.showVisibles(
                    arrayOf(
                        this.findViewById<TextView>(R.id.text1_info2),
                        this.findViewById<TextView>(R.id.text2_info2),
                        this.findViewById<TextView>(R.id.text3_info2),
                        this.findViewById<TextView>(R.id.title_desc_info2)
                    )
                )
                // First opening: no "don't show again" checkbox and no cancel button
                Utils.showInvisibles(
                    arrayOf(
                        this.findViewById<CheckBox>(R.id.checkBox_info2),
                        this.findViewById<ConstraintLayout>(R.id.cancel_button_info2)
                    )
                )
                this.findViewById<Button>(R.id.next_button_info2).text = this.getString(R.string.understood)
                this.findViewById<TextView>(R.id.title_info2).text = this.getString(R.string.title_first_open)
                this.findViewById<TextView>(R.id.title_desc_info2).text = this.getString(R.string.title_first_open_desc)
                // Both card versions use the same three views but in a different order. For
                // CNIE_V2, text_first_open goes in text3 after two spanned texts. For CNIE_V1, it
                // goes in text2, between spanned text1 and text3.
                when (cnie) {
                    ParcoursCnie.CNIE_V2 -> {
                        this.findViewById<TextView>(R.id.text1_info2).text = Utils.spanPolice(
                            this,
                            getString(R.string.text1_first_open_v2),
                            getString(R.string.text1_first_open_v2_mask),
                            "roboto_black.ttf"
                        )
                        this.findViewById<TextView>(R.id.text2_info2).text = Utils.spanPolice(
                            this,
                            getString(R.string.text2_first_open_v2),
                            getString(R.string.text2_first_open_v2_mask),
                            "roboto_black.ttf"
                        )
                        this.findViewById<TextView>(R.id.text3_info2).text = this.getString(R.string.text_first_open)
                    }
                    ParcoursCnie.CNIE_V1 -> {
                        this.findViewById<TextView>(R.id.text1_info2).text = Utils.spanPolice(
                            this,
                            getString(R.string.text1_first_open_v1),
                            getString(R.string.text1_first_open_v1_mask),
                            "roboto_black.ttf"
                        )
                        this.findViewById<TextView>(R.id.text2_info2).text = this.getString(R.string.text_first_open)
                        this.findViewById<TextView>(R.id.text3_info2).text = Utils.spanPolice(
                            this,
                            getString(R.string.text3_first_open_v1),
                            getString(R.string.text3_first_open_v1_mask),
                            "roboto_black.ttf"
                        )
                    }
                    else -> {}
                }
            }
            // Here text1 is plain text and only text2 goes through spanPolice. As with CHANGE_MDP,
            // text3 is removed from the layout.
            ParcoursType.CHANGE_MAIL_TEL -> {
                Utils.showVisibles(
                    arrayOf(
                        this.findViewById<TextView>(R.id.text1_info2),
                        this.findViewById<TextView>(R.id.text2_info2)
                    )
                )
                this.findViewById<TextView>(R.id.text3_info2).visibility = View.GONE
                this.findViewById<TextView>(R.id.title_info2).text = this.getString(R.string.change_mail_tel)
                this.findViewById<TextView>(R.id.text1_info2).text = this.getString(R.string.text1_change_m_t)
                this.findViewById<TextView>(R.id.text2_info2).text = Utils.spanPolice(
                    this,
                    getString(R.string.text2_change_m_t),
                    getString(R.string.text2_change_m_t_mask),
                    "roboto_black.ttf"
                )
                this.findViewById<Button>(R.id.next_button_info2).text = this.getString(R.string.button_change_m_t)
            }
            // AUTHENT and any other parcours
            else -> {
                // Unlike the other branches, no text here goes through spanPolice, and all three
                // texts are plain strings.
                Utils.showVisibles(
                    arrayOf(
                        this.findViewById<TextView>(R.id.text1_info2),
                        this.findViewById<TextView>(R.id.text2_info2),
                        this.findViewById<TextView>(R.id.text3_info2)
                    )
                )
                this.findViewById<TextView>(R.id.title_info2).text = this.getString(R.string.valider_qr_code)
                this.findViewById<TextView>(R.id.text1_info2).text = this.getString(R.string.text1_info2)
                this.findViewById<TextView>(R.id.text2_info2).text = this.getString(R.string.text2_info2)
                this.findViewById<TextView>(R.id.text3_info2).text = this.getString(R.string.text3_info2)
                this.findViewById<Button>(R.id.next_button_info2).text = this.getString(R.string.button_info2)
            }
        }
    }

}
