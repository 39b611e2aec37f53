/*
 * Shows the explanation screen for the steps of a journey. It fills up to six text views with
 * styled strings, chosen by the ParcoursCnie value in the ParcoursStepChecker taken from the
 * launching intent. The back key and each of the three buttons pass that same checker, changed or
 * not, to another screen in an intent extra, then finish this activity. For CNIE_V2, continuing
 * first opens a popup, and one of its choices switches the journey to CREATE_PIN at DETECTION. A
 * wait overlay appears on each click and is hidden again in onStart.
 */
package com.dramevik.portail_citoyen_android.activities

import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.dramevik.portail_citoyen_android.R
import com.dramevik.portail_citoyen_android.utils.ParcoursCnie
import com.dramevik.portail_citoyen_android.utils.ParcoursStep
import com.dramevik.portail_citoyen_android.utils.ParcoursStepChecker
import com.dramevik.portail_citoyen_android.utils.ParcoursType
import com.dramevik.portail_citoyen_android.utils.PopUpBuilder
import com.dramevik.portail_citoyen_android.utils.SharedPreferenceManager
import com.dramevik.portail_citoyen_android.utils.Utils
import kotlinx.android.synthetic.main.activity_deroulement.*
import timber.log.Timber

class DeroulementActivity : AppCompatActivity() {
    /**
     * Holds an empty checker until onCreate replaces it with the one from the intent. Every
     * navigation then reads, changes and forwards that instance.
     */
    private var stepper: ParcoursStepChecker
    init {
        stepper = ParcoursStepChecker()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Timber.d("-> onCreate")
        setContentView(R.layout.activity_deroulement)
        supportActionBar?.hide()

        // The launching intent must carry a serializable "stepper" extra. If it is missing, this
        // non-null cast throws.
        stepper = intent?.getSerializableExtra("stepper") as ParcoursStepChecker

        button_retour_deroulement.isEnabled = true
        button_continuer_deroulement.isEnabled = true
        // getTitle maps the journey name to a format string resource. titre_bar_etape is passed as
        // its format argument.
        titleBar_etapes.text = getString(this.stepper.getTitle(this.stepper.parcours.toString()),getString(R.string.titre_bar_etape))

        Utils.showInvisibles(arrayOf(layout_wait_deroulement, wait_deroulement, wait_begin))

        // Any value other than CNIE_V1 gets the V2 texts, including the PIN section.
        if(stepper.cnie == ParcoursCnie.CNIE_V1){
            afficheCNIEV1()
        }else{
            afficheCNIEV2()
        }

        button_retour_deroulement.setOnClickListener {
            Timber.d("button_retour_deroulement")
            // Disabling the button stops repeated taps from launching the previous step more than
            // once before finish runs.
            button_retour_deroulement.isEnabled = false
            Utils.showVisibles(arrayOf(layout_wait_deroulement, wait_begin, wait_deroulement))

            val intentL = stepper.goToLastStep(stepper, this)
                .putExtra("stepper", stepper)
            startActivity(intentL)
            finish()
        }

        button_continuer_deroulement.setOnClickListener {
            Timber.d("button_continuer_deroulement")
            button_continuer_deroulement.isEnabled = false
            Utils.showVisibles(arrayOf(layout_wait_deroulement, wait_begin, wait_deroulement))

            // On V2 the button stays disabled and the overlay stays visible until a popup callback
            // navigates.
            if(stepper.cnie == ParcoursCnie.CNIE_V2) {
                showPopupPIN()
            }else{
                // FOR_ENROLLMENT_KEY is true on this continue path and false on every PIN-creation
                // path.
                val intentL = stepper.goToNextStep(stepper, this)
                    .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    .setType(Settings.ACTION_SYNC_SETTINGS)
                    .putExtra("FOR_ENROLLMENT_KEY", true)
                    .putExtra("stepper", stepper)
                startActivity(intentL)
                finish()
            }
        }

        partie2.setOnClickListener{
            Timber.d("partie2")
            partie2.isEnabled = false
            Utils.showVisibles(arrayOf(layout_wait_deroulement, wait_begin, wait_deroulement))
            // The journey is rewritten before goToNextStep so that the next screen is worked out
            // for PIN creation rather than the current journey.
            stepper.parcours = ParcoursType.CREATE_PIN
            stepper.step = ParcoursStep.DETECTION
            // updateStep runs only when the DONT_SHOW_INFO_PIN preference is stored as true. An
            // absent preference counts as false.
            if (Utils.spmGetBool(SharedPreferenceManager.DONT_SHOW_INFO_PIN, false, this)) {
                stepper.updateStep(stepper.parcours,stepper.cnie)
            }
            val intentL = stepper.goToNextStep(stepper, this)
                .putExtra("stepper", stepper)
                .putExtra("FOR_ENROLLMENT_KEY", false)
            startActivity(intentL)
            finish()
        }

    }

    override fun onStart(){
        super.onStart()
        Timber.d("onStart")

        // Hides the overlay that a click left visible, so it is gone when the user returns to this
        // screen.
        Utils.showInvisibles(arrayOf(layout_wait_deroulement, wait_begin, wait_deroulement))

    }

    override fun onBackPressed() {
        // super is called first and ends this screen, then the previous step is started with the
        // current checker.
        super.onBackPressed()

        Timber.d("onBackPressed")

        val intent = stepper.goToLastStep(stepper, this)
            .putExtra("stepper", stepper)
        startActivity(intent)
        finish()
    }

    private fun afficheCNIEV1(){
        Timber.d("afficheCNIEV1")
        afficheTextes(arrayOf(R.string.text2_v1_etape,
            R.string.text1_etape,
            R.string.text4_etape,
            R.string.text5_etape,
            R.string.text3_etape),
            arrayOf(R.string.text2_v1_etape_mask,
                R.string.text1_etape_mask,
                R.string.text4_etape_mask,
                R.string.text5_etape_mask,
                R.string.text3_etape_mask), true)
    }

    private fun afficheCNIEV2(){
        Timber.d("afficheCNIEV2")
        afficheTextes(arrayOf(R.string.text1_v2_etape,
            R.string.text2_v2_etape,
            R.string.text1_etape,
            R.string.text3_etape,
            R.string.text4_etape,
            R.string.text5_etape),
            arrayOf(R.string.text1_v2_etape_mask,
                R.string.text2_v2_etape_mask,
                R.string.text1_etape_mask,
                R.string.text3_etape_mask,
                R.string.text4_etape_mask,
                R.string.text5_etape_mask), false)
    }

    /**
     * Index i pairs textes[i] with textes_mask[i], so both arrays need the same length and at most
     * six entries. For example, V1 passes five pairs, which fill text1 to text5 and leave text6
     * unset. That is why partie6 is hidden for V1.
     */
    private fun afficheTextes(textes :Array<Int>, textes_mask :Array<Int>, isV1 :Boolean){
        Timber.d("afficheTextes")
        val views = arrayOf(text1_deroulement, text2_deroulement, text3_deroulement, text4_deroulement, text5_deroulement, text6_deroulement)
        for (i in textes.indices) {
            views[i].text = Utils.spanPolice(this, getString(textes[i]), getString(textes_mask[i]), "roboto_black.ttf")
        }

        if (isV1) {
            partie2.isEnabled = false
            partie6.visibility = View.GONE
            image_pin.visibility = View.INVISIBLE
        } else {
            image_pin.visibility = View.VISIBLE
            partie2.isEnabled = true
            // Overwrites what the loop wrote to text2 with the same string pair, now also
            // coloured.
            text2_deroulement.text = Utils.spanPoliceAndColor(this, getString(R.string.text2_v2_etape), getString(R.string.text2_v2_etape_mask), "roboto_black.ttf")
        }
    }

    private fun showPopupPIN() {
        Timber.d("showPopup")
        // The first callback repeats the partie2 switch to PIN creation. The second continues
        // enrollment like the V1 path, but without setType.
        PopUpBuilder.popUp(this,
            R.string.title_popup_PIN,
            R.string.desc_popup_PIN,
            R.string.choose_PIN,
            R.string.ignore,
            null,
            {
                stepper.parcours = ParcoursType.CREATE_PIN
                stepper.step = ParcoursStep.DETECTION
                if (Utils.spmGetBool(SharedPreferenceManager.DONT_SHOW_INFO_PIN, false, this)) {
                    stepper.updateStep(stepper.parcours,stepper.cnie)
                }
                val intent = stepper.goToNextStep(stepper, this)
                    .putExtra("stepper", stepper)
                    .putExtra("FOR_ENROLLMENT_KEY", false)
                startActivity(intent)
                finish()
            },
            {
                val intent = stepper.goToNextStep(stepper, this)
                    .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                intent.putExtra("FOR_ENROLLMENT_KEY", true)
                intent.putExtra("stepper", stepper)
                startActivity(intent)
                finish()
            }).showPopup()
    }

}
