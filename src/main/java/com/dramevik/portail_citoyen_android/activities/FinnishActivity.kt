/*
 * Shows the closing screen of a route. The route in the ParcoursStepChecker from the "stepper"
 * extra chooses the top bar title, the congratulation title, the description with its highlight
 * mask, and which buttons are shown. The continue button does one of two things: it gives the
 * checker a new route and step, passes it to goToNextStep and starts the returned intent, or it
 * returns to MainActivity. The home button returns to MainActivity too, except after a tutorial on
 * a CNIE_V2 card, where it first offers a popup for creating the PIN. The click and popup handlers
 * finish this activity once the next screen is started.
 */
package com.dramevik.portail_citoyen_android.activities

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.dramevik.portail_citoyen_android.R
import com.dramevik.portail_citoyen_android.utils.ParcoursCnie
import com.dramevik.portail_citoyen_android.utils.ParcoursStep
import com.dramevik.portail_citoyen_android.utils.ParcoursStepChecker
import com.dramevik.portail_citoyen_android.utils.ParcoursType
import com.dramevik.portail_citoyen_android.utils.PopUpBuilder
import com.dramevik.portail_citoyen_android.utils.SharedPreferenceManager
import com.dramevik.portail_citoyen_android.utils.Utils
import com.dramevik.portail_citoyen_android.views.PortailTopBar
import timber.log.Timber

class FinnishActivity : AppCompatActivity() {

    /**
     * Operation kind from the "type" extra; only the CODE_OPERATION route reads it.
     */
    private var typeOperation = ""
    /**
     * Tutorial session values are read through string templates, so a missing extra is held as the
     * text "null" and not as null. They are forwarded unchanged to the next step.
     */
    private var pushID : String? = ""
    private var pid : String? = ""
    private var sessionId : String? = ""
    private var basketId : String? = ""
    private var photoCorrected : String? = ""
    /**
     * Placeholder until onCreate replaces it with the checker from the "stepper" extra. Both click
     * handlers read and change its route, step and card generation.
     */
    private var stepper : ParcoursStepChecker = ParcoursStepChecker()
    /**
     * Texts chosen per route in onCreate; mask is passed with descFinnish to Utils.spanColor.
     */
    private var titleFinnish : String = ""
    private var descFinnish : String = ""
    private var mask : String = ""

    companion object {
        const val COME_FROM_ENROLL_EXTRA_KEY = "COME_FROM_ENROLL_EXTRA_KEY"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        Timber.d("->onCreate")
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_finnish)
        supportActionBar?.hide()
        // Re-enabled on each creation because the click handler disables it before leaving.
        findViewById<Button>(R.id.continue_finish).isEnabled = true
        if(this.intent?.getSerializableExtra("data")!=null){
            finishAffinity()
        }

        // POST_NOTIFICATIONS is a runtime permission only from Android 13 (TIRAMISU), so older
        // versions skip the request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.POST_NOTIFICATIONS),0)
        }

        // Unchecked cast: without a "stepper" extra this throws, so every caller must supply the
        // checker.
        stepper = intent.getSerializableExtra("stepper") as ParcoursStepChecker

        // getTitle maps the route name to a string resource used as a format string, with the end
        // label as its argument.
        findViewById<PortailTopBar>(R.id.topbar).findViewById<TextView>(R.id.top_bar_title).text = getString(stepper.getTitle(stepper.parcours.toString()),getString(R.string.the_end)).toString()

        if(intent.getBooleanExtra(COME_FROM_ENROLL_EXTRA_KEY,true)){
            titleFinnish = getString(R.string.finnish_enroll)
            descFinnish = getString(R.string.finnish_desc_enroll)
            mask = getString(R.string.finnish_desc_enroll_mask)
        }
        // Hidden by default; only CHANGE_PIN and TUTO make the home button visible.
        findViewById<Button>(R.id.back_home).visibility = View.GONE

        // Every branch sets the title, description and mask, so these values replace any set
        // earlier.
        when(stepper.parcours) {
            ParcoursType.INSCRIPTION -> {
                titleFinnish = getString(R.string.finnish_enroll)
                descFinnish = getString(R.string.finnish_desc_enroll)
                mask = getString(R.string.finnish_desc_enroll_mask)
            }
            ParcoursType.CHANGE_PIN -> {
                titleFinnish = getString(R.string.finnish_changePIN)
                descFinnish = getString(R.string.finnish_desc_changePIN)
                mask = getString(R.string.finnish_desc_changePIN_mask)
                findViewById<Button>(R.id.continue_finish).text = getString(R.string.finnish_enable_id_v1)
                findViewById<Button>(R.id.back_home).text = getString(R.string.back_home)
                findViewById<Button>(R.id.back_home).visibility = View.VISIBLE
            }
            ParcoursType.CHANGE_MDP -> {
                titleFinnish = getString(R.string.finnish_changeMDP)
                descFinnish = getString(R.string.finnish_desc_changeMDP)
                mask = getString(R.string.finnish_desc_changeMDP_mask)
            }

            ParcoursType.CHANGE_MAIL_TEL -> {
                titleFinnish = getString(R.string.finnish_changeMT)
                descFinnish = getString(R.string.finnish_desc_changeMT)
                mask = getString(R.string.finnish_desc_changeMT_mask)
            }

            ParcoursType.CODE_OPERATION -> {
                // A missing extra becomes "null" here. Like any value other than "unknown",
                // "selfcare" or "userenroll", it gets the generic operation texts.
                typeOperation = "${intent.getStringExtra("type")}"
                if(typeOperation == "unknown"){
                    titleFinnish = getString(R.string.finnish_operation)
                    descFinnish = getString(R.string.finnish_desc_operation)
                    mask = getString(R.string.finnish_desc_operation_mask)
                }
                else if(typeOperation == "selfcare"){
                    titleFinnish = getString(R.string.finnish_changeMDP)
                    descFinnish = getString(R.string.finnish_desc_changeMDP)
                    mask = getString(R.string.finnish_desc_changeMDP_mask)
                }
                else if(typeOperation == "userenroll"){
                    titleFinnish = getString(R.string.finnish_enroll)
                    descFinnish = getString(R.string.finnish_desc_enroll)
                    mask = getString(R.string.finnish_desc_enroll_mask)
                }
                else {
                    titleFinnish = getString(R.string.finnish_operation)
                    descFinnish = getString(R.string.finnish_desc_operation)
                    mask = getString(R.string.finnish_desc_operation_mask)
                }
            }
            ParcoursType.TUTO -> {
                // Records in shared preferences that the tutorial was done, before the texts are
                // chosen.
                Utils.spmSetBool(SharedPreferenceManager.DO_TUTO,true,this)
                pushID = "${intent.getStringExtra("pushID")}"
                pid = "${intent.getStringExtra("pid")}"
                sessionId = "${intent.getStringExtra("idsession")}"
                basketId = "${intent.getStringExtra("basketId")}"
                photoCorrected = "${intent.getStringExtra("photoCorrected")}"
                // V1 cards get the enable-identity label and other card generations the choose-PIN
                // label, each with its own description.
                if(stepper.cnie == ParcoursCnie.CNIE_V1){
                    findViewById<Button>(R.id.continue_finish).text = getString(R.string.finnish_enable_id_v1)
                    titleFinnish = getString(R.string.finnish_tutorial_v2)
                    descFinnish = getString(R.string.finnish_tutorial_desc_v1)
                    mask = getString(R.string.finnish_tutorial_desc_v1_mask)
                }
                else{
                    findViewById<Button>(R.id.continue_finish).text = getString(R.string.choose_PIN)
                    titleFinnish = getString(R.string.finnish_tutorial_v2)
                    descFinnish = getString(R.string.finnish_tutorial_desc_v2)
                    mask = getString(R.string.finnish_tutorial_desc_v2_mask)
                }
                findViewById<Button>(R.id.back_home).text = getString(R.string.back_home)
                findViewById<Button>(R.id.back_home).visibility = View.VISIBLE
            }
            else -> {
                // Routes not listed above get authentication texts and a continue button labelled
                // back home, which matches the else branch of the click handler.
                titleFinnish = getString(R.string.finnish_authent)
                descFinnish = getString(R.string.finnish_desc_authent)
                mask = getString(R.string.finnish_desc_authent_mask)
                findViewById<Button>(R.id.continue_finish).text = getString(R.string.back_home)
            }
        }

        findViewById<TextView>(R.id.congrats_desc).text = Utils.spanColor(this,descFinnish,mask)
        findViewById<TextView>(R.id.congrats_title).text = titleFinnish


        findViewById<Button>(R.id.continue_finish).setOnClickListener{
             Timber.d("Continue")
            // Disabled at once so a second tap cannot start the next screen twice.
            findViewById<Button>(R.id.continue_finish).isEnabled = false
            when(stepper.parcours) {
                ParcoursType.TUTO -> {
                    // A V2 card after the tutorial moves to PIN creation, starting from detection.
                    // The return skips the V1 path below.
                    if(stepper.cnie == ParcoursCnie.CNIE_V2){
                        stepper.parcours = ParcoursType.CREATE_PIN
                        stepper.step = ParcoursStep.DETECTION
                        val intent = stepper.goToNextStep(stepper, this).putExtra("stepper", stepper)
                        startActivity(intent)
                        finish()
                        return@setOnClickListener
                    }

                    // For a V1 card, the text "null" stands for a missing pushID extra, so the
                    // route restarts as enrolment from detection. Otherwise it stays TUTO and
                    // goToNextStep receives the session extras as read.
                    if(pushID == "null" && stepper.cnie == ParcoursCnie.CNIE_V1){
                        stepper.parcours = ParcoursType.INSCRIPTION
                        stepper.step = ParcoursStep.DETECTION
                    }
                    val intent =  stepper.goToNextStep(stepper,this).putExtra("photoCorrected",photoCorrected).putExtra("pushID",pushID).putExtra("idsession",sessionId).putExtra("basketId",basketId).putExtra("pid",pid).putExtra("stepper",stepper)
                    startActivity(intent)
                    finish()
                }
                ParcoursType.CHANGE_PIN -> {
                    // After a PIN change, continue sends the user into enrolment from detection,
                    // flagged with FOR_ENROLLMENT_KEY.
                    stepper.parcours = ParcoursType.INSCRIPTION
                    stepper.step = ParcoursStep.DETECTION
                    val intent =  stepper.goToNextStep(stepper,this).putExtra("FOR_ENROLLMENT_KEY",true).putExtra("stepper",stepper)
                    startActivity(intent)
                    finish()
                }
                else -> {
                    // Resets the card generation so the next route starts with none chosen.
                    stepper.cnie = ParcoursCnie.NOT_INITIALISED
                    startActivity(Intent(this, MainActivity::class.java))
                    finish()
                }
            }
        }

        findViewById<Button>(R.id.back_home).setOnClickListener{
            // Only a tutorial on a V2 card asks first about creating the PIN; every other case
            // goes home.
            if(stepper.parcours == ParcoursType.TUTO && stepper.cnie == ParcoursCnie.CNIE_V2) showPopupPIN()
            else {
                stepper.cnie = ParcoursCnie.NOT_INITIALISED
                startActivity(Intent(this, MainActivity::class.java))
                finish()
            }
        }

    }

    /**
     * Back always opens MainActivity and closes this screen, whatever the back stack holds.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        Timber.d("onBackPressed")
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }

    /**
     * Builds the PIN popup from title, description, mask and ignore label. The first callback
     * moves to PIN creation from detection; the second returns to MainActivity.
     */
    private fun showPopupPIN(){
        Timber.d("showPopup")
        val pop = PopUpBuilder.popUp(this,R.string.title_popup_PIN,R.string.desc_popup_PIN,R.string.text2_v2_etape_mask,R.string.ignore,null, {
            stepper.parcours = ParcoursType.CREATE_PIN
            stepper.step = ParcoursStep.DETECTION
            val intent = stepper.goToNextStep(stepper, this)
                .apply {
                    // Assigning flags replaces any flags goToNextStep put on the intent, leaving
                    // only CLEAR_TOP.
                    flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                }.putExtra("FOR_ENROLLMENT_KEY", true).putExtra("stepper",stepper)
            startActivity(intent)
            finish()
        },{
            val intent = Intent(this, MainActivity::class.java)
            startActivity(intent)
            finish()
        })
        pop.showPopup()
    }
}
