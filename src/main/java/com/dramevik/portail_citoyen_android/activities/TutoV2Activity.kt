package com.dramevik.portail_citoyen_android.activities

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button

import androidx.appcompat.app.AppCompatActivity

import com.airbnb.lottie.LottieAnimationView
import com.dramevik.mdw.provider.SEAuthProvider
import com.dramevik.mdw.smartcardio.CardException
import com.dramevik.mdw.smartcardio.ICardTerminal
import com.dramevik.mdw.smartcardio.ITerminalFactory
import com.dramevik.mdw.smartcardio.TerminalFactory
import com.dramevik.mdw.smartcardio.callback.CallbackParameter
import com.dramevik.mdw.smartcardio.callback.ICardTerminalListener
import com.dramevik.portail_citoyen_android.R
import com.dramevik.portail_citoyen_android.utils.ParcoursStepChecker
import com.dramevik.portail_citoyen_android.utils.PopUpBuilder
import com.dramevik.portail_citoyen_android.utils.SharedPreferenceManager
import com.dramevik.portail_citoyen_android.utils.Utils

import java.io.Serializable
import java.security.KeyStore
import java.security.Security

import kotlinx.android.synthetic.main.activity_tuto_v2.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import timber.log.Timber

/**
 * <p>
 * Explains how to use a NFC reader and retrieve CAN parameter. Moves on to the next step of the journey when NFC reading is OK
 *
 */
class TutoV2Activity : AppCompatActivity(), ICardTerminalListener {
    private var provider: SEAuthProvider? = null
    private var keystore: KeyStore? = null
    var stepper = ParcoursStepChecker()
    lateinit var imm: InputMethodManager
    private val PROVIDER_NAME = "IDProvider"
    private var terminalFactory: ITerminalFactory = TerminalFactory.getDefault()
    private var can = ""
    private var step = 1
    private lateinit var animationView: LottieAnimationView

    /**
     * The onCreate method is called to provide any graphical context at the start of the Activity
     * @param savedInstanceState
     */
    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        Timber.d("-> onCreate")
        setContentView(R.layout.activity_tuto_v2)
        supportActionBar?.hide()
        tuto_button.isEnabled = true
        back_tutoV2.isEnabled = true

        // The factory is built here and not at field init because it needs this Activity as
        // context; onStop closes every terminal this factory lists.
        terminalFactory = TerminalFactory.getFactory(this, "NFC")
        imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        stepper = intent.getSerializableExtra("stepper") as ParcoursStepChecker
        titleBar_tutov2.text = getString(
            stepper.getTitle(stepper.parcours.toString()),
            getString(R.string.nfc_top_title)
        )

        // on défnit la regex étudiée dans la condition suivante
        val regex = Regex("^[0-9]{6}\$")
        affichageEtapes(step, "") // appel de la fonction permettant la bonne réinitialisation de l'aspect des composants suivant le step

        animationView = findViewById(ma.gov.dgsn.eid.R.id.anim_tuto)
        animationView.loop(true)
        animationView.playAnimation()

        //Listener associé au bouton de cette activité
        tuto_button.setOnClickListener {
            // Disabled at once to block double taps; every branch that stays on step 1 turns it
            // back on, and affichageEtapes always re-enables it.
            tuto_button.isEnabled = false
            imm.hideSoftInputFromWindow(tuto_can.windowToken, 0)
            // The button is only visible at step 1, so clicks at other steps do nothing.
            if (step == 1) {
                if (tuto_can.text.toString() != "") {
                    // The regex is anchored at both ends, so containsMatchIn accepts exactly six
                    // digits, e.g. "123456" passes while "12345" or "1234567" fail.
                    if (regex.containsMatchIn(tuto_can.text.toString())) { // etape où l'on vérifie que tuto_can contient exactement six chiffres
                        step++
                        can = tuto_can.text.toString()
                        affichageEtapes(step, getString(R.string.consigne_nfc))
                    } else {
                        desc_tuto.text = getString(R.string.bad_can)
                        tuto_button.isEnabled = true
                    }
                } else {
                    desc_tuto.text = getString(R.string.no_can)
                    tuto_button.isEnabled = true
                }

            }
        }

        //Listener associé à l'ImageView back_tutoV2 qui permet de revenir en arrière dans le tuto
        back_tutoV2.setOnClickListener {
            back_tutoV2.isEnabled = false
            imm.hideSoftInputFromWindow(tuto_can.windowToken, 0)
            Timber.d("step ${step}")
            when (step) {
                // Steps 1 and 5 ask for confirmation before leaving the journey for the previous
                // step given by the stepper.
                1, 5 -> { //si step vaut 1 ou 5, la fenêtre de confirmation s'ouvre où s'il clique sur "Ok" l'application revient sur sur l'accueil
                    PopUpBuilder.backToHome(
                        this,
                        R.string.attention,
                        R.string.back_to_home,
                        action1 = {
                            this.startActivity(
                                stepper.goToLastStep(stepper, this)
                                    .putExtra("stepper", stepper as Serializable)
                            )
                            finish()
                        }
                    ).showPopup()
                }
                2, 3, 4 -> { // si step prend une valeur dans {2,3,4} on revient au step 1
                    // Returns early because affichageEtapes already re-enables the back button.
                    affichageEtapes(1, "")
                    return@setOnClickListener
                }
                else -> return@setOnClickListener
            }

            // Only reached after the popup branch, so the back button can be pressed again if the
            // popup is dismissed.
            back_tutoV2.isEnabled = true
        }

        where_can_tuto.setOnClickListener {
            showCAN()
        }
    }

    /**
     * This function is called by the Listener once a card is removed. If a reading was in progress,
     * it displays the read error step
     */
    override fun cardRemoved(terminal: ICardTerminal?, params: CallbackParameter?) {
        Timber.d("cardRemoved")
        // Removing the card while waiting or reading sends the user to the read error step; at
        // step 1 nothing changes.
        if (step in 2..4){
            affichageEtapes(3, "")
        }
    }

    override fun cardTerminalAdded(iTerminals: ICardTerminal?, params: CallbackParameter?) {
        Timber.d("cardTerminalsAdded")
    }

    override fun cardTerminalRemoved(terminal: ICardTerminal?, params: CallbackParameter?) {
        Timber.d("cardTerminalRemoved")
    }

    /**
     * This function is called by the Listener once a card is inserted. It initiates the processing.
     *
     * @param terminal the card reader inserted
     */
    override fun cardInserted(terminal: ICardTerminal?, params: CallbackParameter?) {
        // Cards presented before a valid CAN was entered (step 1) are ignored, since init needs
        // the CAN.
        if (step in 2..4) {
            // Step 4 shows the progress bar while init runs.
            affichageEtapes(4, getString(R.string.consigne_nfc))

            try {
                if (terminal != null) {
                    init(terminal)
                }
            } catch (e: Exception) {
                Timber.d("An exception occurred $e")
                Timber.d("step $step")
                // Reached only when init reset step to 1 on a wrong CAN; the user is sent back to
                // re-enter it with the bad CAN message.
                if (step == 1) {
                    val string = getString(R.string.bad_can)
                    affichageEtapes(1, string)
                } else {
                    affichageEtapes(3, "")
                }
            }
            // Remove the provider once the reading attempt is over
            Security.removeProvider(PROVIDER_NAME)
        }
    }

    override fun onStop() {
        Timber.d("onStop")
        imm.hideSoftInputFromWindow(tuto_can.windowToken, 0)
        try {
            // Closing the terminals stops card callbacks while the activity is not visible; a
            // failure here shows the read error step.
            for (terminal in terminalFactory.terminals().list()) {
                terminal.close()
            }
        } catch (e: CardException) {
            Timber.d("An exception occurred $e")
            affichageEtapes(3, "")
        }
        super.onStop()
    }

    /**
     * <p>
     * (Re-)initialize the SDK with the card reader.
     *
     * @param reader the card reader
     */
    private fun init(reader: ICardTerminal) {
        try {
            provider = SEAuthProvider(reader)
            Timber.d("provider")
            provider!!["Property.auth type"] = "PIN"
            Timber.d("PIN")
            provider!!["Property.lock type"] = "CAN"
            Timber.d("CAN");
            Security.addProvider(provider)
            Timber.d("addProvider")
            keystore = KeyStore.getInstance("SeKeystore", provider)
            Timber.d("getInstance")
            // The CAN is passed as the keystore password; a wrong CAN makes load throw, which the
            // catch below maps back to step 1.
            keystore!!.load(null, can.toCharArray())
            Timber.d("load")
            Timber.d("Initialization OK")
            Utils.spmSetBool(SharedPreferenceManager.DO_TUTO, true, this)
            this.startActivity(
                stepper.goToNextStep(stepper, this)
                    .putExtra("stepper", stepper as Serializable)
            )
            finish()
        } catch (e: Exception) {
            Timber.d("Initialization FAILED: " + e.message)
            // Only this exact message resets step to 1; any other failure leaves step unchanged,
            // so the caller shows the read error step instead.
            if (e.message == "Keystore password is incorrect") {
                step = 1
            }

            // Rethrown so cardInserted decides which step to show; step was already set above, so
            // its check of step == 1 sees the reset.
            throw Exception("Initialization FAILED", e)
        }
    }

    /**
     * This function handle the behavior of the return button in the android UI, it redirects the app towards the adequate previous page
     * depending on the step number
     */
    override fun onBackPressed() {
        Timber.d("-> onBackPressed")
        imm.hideSoftInputFromWindow(tuto_can.windowToken, 0)
        // Unlike the on-screen back button, step 2 goes back to step 1 and steps 3 and 4 return to
        // the NFC instruction step rather than to step 1.
        when (step) {
            1 -> {
                PopUpBuilder.backToHome(
                    this,
                    R.string.attention,
                    R.string.back_to_home,
                    action1 = {
                        this.startActivity(
                            stepper.goToLastStep(stepper, this)
                                .putExtra("stepper", stepper as Serializable)
                        )
                        finish()
                    }
                ).showPopup()
            }
            2 -> affichageEtapes(1, "")
            3, 4 -> affichageEtapes(2, getString(R.string.consigne_nfc))
        }
    }

    /**
     * This function implements the logic concerning and the steps (etape) in which the app takes various aspects,it takes as a parameter the step and a message string,
     * it changes various appearance aspects like visibility , color ...
     */
    private fun affichageEtapes(etape: Int, message: String) {
        // Card callbacks may arrive off the main thread, so all view changes are posted to the UI
        // thread.
        runOnUiThread {
            tuto_button.isEnabled = true
            back_tutoV2.isEnabled = true
            // The message is set before the step's visibility changes, so a step that hides
            // desc_tuto still holds the text for later.
            desc_tuto.text = message
            when (etape) { // en fonction de l'étape où nous sommes, on exécute les différentes fonctions qui changent les affichages
                1 -> { // step N°1
                    val views_visibles = arrayOf<View>(
                        tuto_can,
                        tuto_button,
                        desc_tuto, where_can_tuto
                    )
                    val views_invisibles = arrayOf<View>(progressBar_tuto, desc_tuto_nfc)
                    val views_gones =
                        arrayOf<View>(anim_tuto, layout_img, error_tuto)
                    affichageElements(
                        R.string.title3_pin, R.string.title2_desc_pin,
                        R.string.title2_desc_pin_mask, views_visibles,
                        views_invisibles, views_gones
                    )

                    // At step 1 the keyboard is reopened so the CAN can be typed straight away.
                    tuto_can.requestFocus()
                    imm.showSoftInput(tuto_can, 0)
                    // step is assigned inside the posted block, so it changes only once the UI
                    // update runs, not when affichageEtapes is called.
                    step = 1
                }
                2 -> {// step N°2
                    val views_visibles = arrayOf<View>(
                        anim_tuto, desc_tuto_nfc,
                        layout_img
                    )
                    val views_invisibles =
                        arrayOf<View>(
                            tuto_button,
                            progressBar_tuto,
                            desc_tuto,
                        )
                    val views_gones = arrayOf<View>(
                        tuto_can,
                        error_tuto, where_can_tuto
                    )

                    affichageElements(
                        R.string.nfc_title, R.string.nfc_desc,
                        R.string.nfc_desc_mask, views_visibles,
                        views_invisibles, views_gones
                    )
                    desc_tuto.setTextColor(resources.getColor(R.color.darkGray))
                    step = 2
                }

                3 -> { // step N°3
                    val views_visibles = arrayOf<View>(error_tuto)
                    val views_invisibles = arrayOf<View>(
                        tuto_button,
                        layout_img, progressBar_tuto, anim_tuto,
                        desc_tuto, desc_tuto_nfc
                    )
                    val views_gones = arrayOf<View>(
                        tuto_can, where_can_tuto
                    )
                    affichageElements(
                        R.string.read_error, R.string.detection_echouee,
                        R.string.detection_echouee_mask, views_visibles,
                        views_invisibles, views_gones
                    )
                    step = 3
                }
                4 -> { // step N°4
                    val views_visibles = arrayOf<View>(
                        progressBar_tuto,
                        desc_tuto_nfc
                    )
                    val views_invisibles = arrayOf<View>(
                        tuto_button,
                        layout_img, anim_tuto,
                        desc_tuto
                    )
                    val views_gones = arrayOf<View>(
                        tuto_can, error_tuto,
                        where_can_tuto
                    )
                    affichageElements(
                        R.string.nfc_title2, R.string.nfc_desc,
                        R.string.nfc_desc_mask, views_visibles,
                        views_invisibles, views_gones
                    )
                    desc_tuto.setTextColor(resources.getColor(R.color.darkGray))
                    step = 4
                }
            }
        }
    }

    /**
     * This function takes as parameters 3 resource string values and 3 arrays , the various arrays are the different
     * UI elements that must be used in the correspending step along with the 3 string which will be displayed in textviews,
     * the function affects visibility of the different UI components
     */
    private fun affichageElements(
        titre: Int, consigne_suite: Int, consigne_desc_mask: Int,
        views_visibles: Array<View>?, views_invisibles: Array<View>?, views_gones: Array<View>?
    ) {
        // The description is coloured by Utils.spanColor from the full text and the mask string.
        title_tuto.text = getString(titre)
        title_desc_tuto.text =
            Utils.spanColor(this, getString(consigne_suite), getString(consigne_desc_mask))
        // Each array is optional; a null array leaves those views as they were.
        if (views_visibles != null) {
            Utils.showVisibles(views_visibles)
        }
        if (views_invisibles != null) {
            Utils.showInvisibles(views_invisibles)
        }
        if (views_gones != null) {
            Utils.showGones(views_gones)
        }
    }


    /**
    This function builds and displays a popUpWindow that tells where the CAN can be found.
     */
    private fun showCAN() {
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.can_popup)
        val buttonU = dialog.findViewById<View>(R.id.button_can) as Button
        // The keyboard is hidden so the CAN popup is not covered by it.
        imm.hideSoftInputFromWindow(tuto_can.windowToken, 0)
        buttonU.setOnClickListener {
            // Dismissal and refocus run on the main thread so the keyboard shows after the dialog
            // is gone.
            GlobalScope.launch(Dispatchers.Main) {
                dialog.dismiss()
                tuto_can.requestFocus()
                imm.showSoftInput(tuto_can, 0)
            }
        }
        dialog.window?.setBackgroundDrawableResource(R.drawable.window_popup)
        GlobalScope.launch(Dispatchers.Main) {
            dialog.show()
        }
    }


}
