/*
 * Drives a PIN-change screen through numbered steps: CAN entry, new PIN, confirmation, then
 * waiting for an NFC card. When a card arrives at step 4 or later, the activity unlocks a
 * secure-element keystore with the CAN and sends three APDUs: one carrying the PUC, one carrying
 * the new PIN and one without data. After all three succeed, it deletes the PUK request on the
 * server, sets stored flags and moves to the next step of the flow. The `step` field is shared by
 * the click handlers, the back handlers, the card callbacks and `affichageEtapes`, which also
 * rewrites `step` whenever it shows a screen.
 */
package com.dramevik.portail_citoyen_android.activities

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.dramevik.mdw.provider.SEAuthProvider
import com.dramevik.mdw.security.SETerminalFactory
import com.dramevik.mdw.smartcardio.CardException
import com.dramevik.mdw.smartcardio.CommandAPDU
import com.dramevik.mdw.smartcardio.ICardTerminal
import com.dramevik.mdw.smartcardio.ITerminalFactory
import com.dramevik.mdw.smartcardio.TerminalFactory
import com.dramevik.mdw.smartcardio.callback.CallbackParameter
import com.dramevik.mdw.smartcardio.callback.ICardTerminalListener
import com.dramevik.portail_citoyen_android.R
import com.dramevik.portail_citoyen_android.utils.CoroutinesToServer
import com.dramevik.portail_citoyen_android.utils.ParcoursStepChecker
import com.dramevik.portail_citoyen_android.utils.ParcoursType
import com.dramevik.portail_citoyen_android.utils.PopUpBuilder
import com.dramevik.portail_citoyen_android.utils.ReqToServer
import com.dramevik.portail_citoyen_android.utils.SharedPreferenceManager
import com.dramevik.portail_citoyen_android.utils.Utils
import java.security.KeyStore
import java.security.Security
import kotlinx.android.synthetic.main.activity_new_pin.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import timber.log.Timber

class NewPinActivity : AppCompatActivity(), ICardTerminalListener {

    /**
     * Set in onCreate before any listener is attached, and used by every handler that shows or
     * hides the keyboard.
     */
    lateinit var imm: InputMethodManager
    /**
     * Built in init from the provider, with the CAN as its password; a wrong CAN fails at that
     * load.
     */
    private var keystore: KeyStore? = null
    /**
     * Created in init for the connected reader and passed to `SETerminalFactory` in `sendApdu`, so
     * init must run before any APDU is sent.
     */
    private var provider: SEAuthProvider? = null
    /**
     * Read from the "puk" intent extra; its bytes become the payload of the first APDU.
     */
    private var puc: String? = null

    /**
     * Replaced in onCreate by the instance passed in the intent; it picks the title and the next
     * activity.
     */
    var stepper = ParcoursStepChecker()
    /**
     * Current screen: 1 CAN, 2 new PIN, 3 confirm, 4 waiting for a card, 5 read error, 6 card
     * operation in progress; 0 only arises when the user backs out of step 1.
     */
    var step: Int = 1
    /**
     * Stored when step 1 passes validation and later used as the keystore password.
     */
    private var can: String = ""
    /**
     * Filled at step 2 and kept current by the new-PIN watcher; its bytes go into the second APDU.
     */
    var newPin: String = ""

    /**
     * After each card attempt, cardInserted removes the security provider registered under this
     * name.
     */
    private val PROVIDER_NAME = "IDProvider"

    /**
     * Replaced in onCreate by an NFC factory built with this activity, which is the card-terminal
     * listener, and used by onStop to close readers.
     */
    private var terminalFactory: ITerminalFactory = TerminalFactory.getDefault()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Timber.d("-> onCreate")
        setContentView(R.layout.activity_new_pin)
        supportActionBar?.hide()

        val nfcType = "NFC"

        //Start offline NFC
        terminalFactory = TerminalFactory.getFactory(this, nfcType)

        findViewById<ImageView>(R.id.retour_pin).isEnabled = true
        button_new_pin.isEnabled = true
        // The cast needs the caller to put a ParcoursStepChecker under "stepper"; without one,
        // onCreate throws.
        stepper = intent.getSerializableExtra("stepper") as ParcoursStepChecker
        puc = "${intent.getStringExtra("puk")}"

        //On récupère le parcours et on affiche le titre en fonction
        titleBar_pin.text =
            getString(stepper.getTitle(stepper.parcours.toString()), getString(R.string.pin_top_title))

        imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager

        // Opens on the CAN screen, which also re-enables both buttons and clears the message line.
        affichageEtapes(step, "")
        // Both PIN fields are capped at 4 characters, and pinRegex then demands exactly 4 digits.
        val filterPin = InputFilter.LengthFilter(4)
        editText_new_pin.filters = arrayOf<InputFilter>(filterPin)
        editText_confirm_pin.filters = arrayOf<InputFilter>(filterPin)


        // Because of the anchors, containsMatchIn acts as a full match: "123456" passes the CAN
        // check, while "12345" and "1234567" fail.
        val canRegex = "^[0-9]{6}$".toRegex()
        val pinRegex = "^[0-9]{4}$".toRegex()
        // A valid PUC is exactly 8 characters of digits or uppercase letters, for example
        // "AB12CD34".
        val pucRegex = "^[0-9A-Z]{8}$".toRegex()
        // On a malformed PUC, the error popup's action switches the flow to CREATE_PIN and opens
        // the next activity instead of letting the user continue.
        if (puc != null && !pucRegex.containsMatchIn(puc!!)) {
            PopUpBuilder.popUpError(this, R.string.err_puc, null, {
                stepper.parcours = ParcoursType.CREATE_PIN
                val intent = stepper.goToNextStep(stepper, this)
                    .putExtra("stepper", stepper)
                startActivity(intent)
                finish()
            }).showPopup()
        }

        button_new_pin.setOnClickListener {

            // The button stays disabled until the step is accepted, which re-enables it through
            // affichageEtapes, or until a validation message re-enables it directly.
            button_new_pin.isEnabled = false
            imm.hideSoftInputFromWindow(editText_new_pin.windowToken, 0)

            when (step) {
                // Step 0 is handled like step 1: from 1, step++ gives 2 and shows the new-PIN
                // screen; from 0, it gives 1 and shows the CAN screen again.
                0, 1 -> {
                    if (editText_can.text.toString() != "") {
                        if (canRegex.containsMatchIn(editText_can.text.toString())) {
                            step++
                            can = editText_can.text.toString()
                            affichageEtapes(step, "")
                        } else {
                            desc_new_pin.text = getString(R.string.bad_can)
                            button_new_pin.isEnabled = true
                        }
                    } else {
                        desc_new_pin.text = getString(R.string.no_can)
                        button_new_pin.isEnabled = true
                    }
                }

                2 -> {
                    if (editText_new_pin.text.toString() != "") {
                        if (pinRegex.containsMatchIn(editText_new_pin.text.toString())) {
                            // Moves to confirmation only when the field holds exactly 4 digits,
                            // and records the PIN at that moment.
                            step = 3
                            newPin = editText_new_pin.text.toString()
                            affichageEtapes(step, "")
                        } else {
                            desc_new_pin.text = getString(R.string.size_pin)
                            button_new_pin.isEnabled = true
                        }
                    } else {
                        desc_new_pin.text = getString(R.string.no_pin)
                        button_new_pin.isEnabled = true
                    }
                }

                3 -> {
                    if (editText_confirm_pin.text.toString() != "") {
                        // The confirmation is compared with the text in the new-PIN field, not
                        // with the stored newPin.
                        if (editText_new_pin.text.toString() == editText_confirm_pin.text.toString()) {
                            step = 4
                            // Step 4 only shows the NFC prompt; the card work starts when
                            // cardInserted sees a step above 3.
                            affichageEtapes(step, getString(R.string.consigne_nfc))
                        } else {
                            desc_new_pin.text = getString(R.string.no_confirmPin)
                            button_new_pin.isEnabled = true
                        }
                    } else {
                        desc_new_pin.text = getString(R.string.no_pin)
                        button_new_pin.isEnabled = true
                    }
                }
            }
        }


        // Same navigation as onBackPressed, plus disabling this button until the next screen
        // enables it again.
        retour_pin.setOnClickListener {
            // Block button
            retour_pin.isEnabled = false

            imm.hideSoftInputFromWindow(editText_new_pin.windowToken, 0)
            desc_new_pin.text = ""
            // Goes back one step but never below 0: from 3 it shows step 2, and from 6 it shows
            // the error screen 5.
            step = if (step != 0) {
                step--
                step
            } else {
                0
            }
            when (step) {
                // At 0, the home popup does not change the screen, so the button is re-enabled
                // here instead of through affichageEtapes.
                0 -> {
                    PopUpBuilder.backToHome(this, R.string.popup_retour_title, R.string.popup_retour, {
                        val visible = whoIsVisible(step)
                        if (visible != null) {
                            visible.requestFocus()
                            imm.showSoftInput(visible, 0)
                        }
                        startActivity(Intent(this, MainActivity::class.java))
                        finish()
                    }).showPopup()
                    retour_pin.isEnabled = true
                }
                1, 2, 3 -> {
                    affichageEtapes(step, "")
                }
                4, 5 -> {
                    affichageEtapes(step, getString(R.string.consigne_nfc))
                }
            }
        }

        where_can_pin.setOnClickListener {
            showCAN()
        }

        // Reports the length rule as the user types, and updates newPin only while the text is a
        // valid 4-digit PIN.
        editText_new_pin.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val code = editText_new_pin.text.toString()

                if (pinRegex.containsMatchIn(code)) {
                    desc_new_pin.text = ""
                    newPin = editText_new_pin.text.toString()
                } else {
                    desc_new_pin.text = getString(R.string.size_pin)

                }
            }

            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        })

        editText_confirm_pin.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Clears or shows the mismatch message on every change in the confirmation field.
                if (editText_new_pin.text.toString() == editText_confirm_pin.text.toString()) {
                    desc_new_pin.text = ""
                } else {
                    desc_new_pin.text = getString(R.string.no_confirmPin)
                }
            }

            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        })
    }

    /**
     * Ignored before the confirmation is done; otherwise it shows the in-progress screen and runs
     * the whole APDU sequence on the detected terminal.
     */
    override fun cardInserted(terminal: ICardTerminal?, params: CallbackParameter?) {
        if (step > 3) {
            affichageEtapes(6, getString(R.string.consigne_nfc))
            try {
                terminal?.let { init(it) }
            } catch (exception: Exception) {
                Timber.d("An exception occurred $exception")
                // init sets step to 1 only when the keystore rejects the CAN, so a wrong CAN leads
                // back to CAN entry, and every other failure shows the read-error screen.
                if (step == 1) {
                    affichageEtapes(1, getString(R.string.bad_can))
                } else {
                    affichageEtapes(5, "")
                }
            }
            // Runs after both success and handled failure, because init's exception is caught just
            // above.
            Security.removeProvider(PROVIDER_NAME)
        }
    }

    override fun cardRemoved(terminal: ICardTerminal?, params: CallbackParameter?) {
        Timber.d("cardRemoved")
        // Removing the card only matters once the card phase has begun; the error screen then asks
        // for a new read.
        if (step > 3) {
            affichageEtapes(5, "")
        }
    }

    override fun cardTerminalAdded(iTerminals: ICardTerminal?, params: CallbackParameter?) {
        Timber.d("cardTerminalsAdded")
    }

    override fun cardTerminalRemoved(terminal: ICardTerminal?, params: CallbackParameter?) {
        Timber.d("cardTerminalRemoved")
    }

    /**
     * This methods will stop the existing Terminals
     */
    override fun onStop() {
        Timber.d("onStop")

        try {
            // Closes every reader the NFC factory lists; a CardException here is logged and shown
            // as the read-error screen.
            for (reader in terminalFactory.terminals().list()) {
                reader.close()
            }
        } catch (exception: CardException) {
            Timber.d("An exception occurred $exception")
            affichageEtapes(5, "")
        }

        super.onStop()
    }

    private fun init(reader: ICardTerminal) {
        Timber.d("init")
        try {
            // Set up the secure element provider, unlocked with the CAN
            provider = SEAuthProvider(reader).apply {
                put("Property.auth type", "PIN")
                put("Property.lock type", "CAN")
                Security.addProvider(this)
            }
            keystore = KeyStore.getInstance("SeKeystore", provider).apply {
                // Loading with the CAN unlocks the keystore; its "Keystore password is incorrect"
                // message is matched below.
                load(null, can.toCharArray())
            }

            val pucB = puc?.toByteArray()
            // Four 0xFF bytes follow the PUC, so an 8-character PUC gives a 12-byte payload.
            val tmpB = byteArrayOf(0xff.toByte(), 0xff.toByte(), 0xff.toByte(), 0xff.toByte())
            val data = pucB?.plus(tmpB)
            // Eight 0xFF bytes follow the new PIN, so a 4-digit PIN also gives 12 bytes.
            val data2 = newPin.toByteArray() + byteArrayOf(
                0xff.toByte(),
                0xff.toByte(),
                0xff.toByte(),
                0xff.toByte(),
                0xff.toByte(),
                0xff.toByte(),
                0xff.toByte(),
                0xff.toByte()
            )
            val APDU =
                CommandAPDU(
                    0x00,
                    0x20,
                    0x00,
                    0x03,
                    data
                )
            val APDU2 =
                CommandAPDU(
                    0x00,
                    0x2C,
                    0x02,
                    0x02,
                    data2
                )
            val APDU3 =
                CommandAPDU(
                    0x00,
                    0x2D,
                    0x03,
                    0x08
                )

            // The order matters: the PUC command goes first, so a rejected PUC throws before the
            // new PIN is sent, and only the last call disconnects the card.
            sendApdu(APDU, false)
            sendApdu(APDU2, false)
            sendApdu(APDU3, true)
        } catch (exception: Exception) {
            Timber.d("Initialization FAILED: " + exception.message)
            // The exact message text decides whether the failure is treated as a wrong CAN.
            if (exception.message == "Keystore password is incorrect") {
                step = 1
            }
            // The exception is rethrown so that cardInserted picks the screen to show, and the PUK
            // is not deleted.
            throw Exception("Initialization FAILED", exception)
        }
        Timber.d("Initialization OK")
        // Reached only when all three commands went through without exception.
        deletePuk()
    }

    private fun sendApdu(APDU: CommandAPDU, isDisconnect: Boolean) {
        Timber.d("sendApdu")
        try {
            // Each call builds a new factory on the current provider and connects to the first
            // listed terminal; an empty list throws and is handled below.
            val factory = SETerminalFactory.getInstance("NFC", null, provider)
            val reader = factory.terminals().list()!![0] as ICardTerminal
            val card = reader.connect("PT")
            val response = card.basicChannel.transmit(APDU)
            // Only the PUC's VERIFY is checked: a rejected PUC stops here, so the PIN change is
            // not reported done and the PUK is not deleted.
            if (APDU.getINS() == 0x20 && response.getSW() != 0x9000) {
                throw CardException("Card returned status " + Integer.toHexString(response.getSW()))
            }
            if (isDisconnect) {
                card.disconnect(false)
            }
        } catch (exception: Exception) {
            // Any failure shows the read-error screen and then propagates to init, which rethrows
            // it in turn.
            Timber.d("ADPU Transmission FAILED: " + exception.message)
            affichageEtapes(5, "")
            throw Exception("ADPU Transmission FAILED", exception)
        }
        Timber.d("ADPU Transmission OK")
    }

    override fun onBackPressed() {
        imm.hideSoftInputFromWindow(editText_new_pin.windowToken, 0)
        desc_new_pin.text = ""
        // Mirrors the back-arrow handler, so the system back key and the arrow walk through the
        // steps in the same way.
        step = if (step != 0) {
            step--
            step
        } else {
            0
        }
        when (step) {
            0 -> {
                PopUpBuilder.backToHome(this, R.string.popup_retour_title, R.string.popup_retour, {
                    val visible = whoIsVisible(step)
                    if (visible != null) {
                        visible.requestFocus()
                        imm.showSoftInput(visible, 0)
                    }
                    startActivity(Intent(this, MainActivity::class.java))
                    finish()
                }).showPopup()
                retour_pin.isEnabled = true
            }
            1, 2, 3 -> {
                affichageEtapes(step, "")
            }
            4, 5 -> {
                affichageEtapes(step, getString(R.string.consigne_nfc))
            }
        }
    }

    /**
     * Posts to the UI thread because card callbacks may arrive on other threads. Each case also
     * assigns `step` to the screen it shows, so displaying screen 6 makes `step` 6.
     */
    @SuppressLint("SetTextI18n")
    private fun affichageEtapes(_etape: Int, desc: String) {
        runOnUiThread {
            retour_pin.isEnabled = true
            button_new_pin.isEnabled = true
            desc_new_pin.text = desc

            when (_etape) {
                1 -> {
                    affichageElements(
                        R.string.title3_pin,
                        R.string.title2_desc_pin,
                        R.string.title2_desc_pin_mask,
                        arrayOf(
                            editText_layout,
                            editText_can,
                            button_new_pin,
                            desc_new_pin,
                            where_can_pin
                        ),
                        arrayOf(editText_new_pin, editText_confirm_pin),
                        arrayOf(imgPin_layout),
                        20
                    )
                    desc_new_pin.setTextColor(resources.getColor(R.color.darkGray))
                    editText_can.requestFocus()
                    imm.showSoftInput(editText_can, 0)
                    step = 1
                }

                2 -> {
                    affichageElements(
                        R.string.title1_pin,
                        R.string.title1_desc_pin,
                        R.string.title1_desc_pin_mask,
                        arrayOf(
                            editText_layout,
                            editText_new_pin,
                            button_new_pin,
                            desc_new_pin
                        ), arrayOf(editText_can, editText_confirm_pin),
                        arrayOf(imgPin_layout, where_can_pin),
                        40
                    )
                    // The length hint appears when the screen opens with fewer than 4 characters
                    // already typed.
                    if (editText_new_pin.text.toString().count() < 4) {
                        desc_new_pin.text = getString(R.string.size_pin)
                    }
                    desc_new_pin.setTextColor(resources.getColor(R.color.darkGray))
                    editText_new_pin.requestFocus()
                    imm.showSoftInput(editText_new_pin, 0)
                    step = 2
                }

                3 -> {
                    affichageElements(
                        R.string.title2_pin,
                        R.string.title2_desc_pin,
                        R.string.title2_desc_pin_mask,
                        arrayOf(
                            editText_layout,
                            editText_confirm_pin,
                            button_new_pin,
                            desc_new_pin
                        ), arrayOf(editText_can, editText_new_pin),
                        arrayOf(imgPin_layout, where_can_pin),
                        40
                    )
                    if (editText_confirm_pin.text.toString().count() < 4) {
                        desc_new_pin.text = getString(R.string.size_pin)
                    }
                    desc_new_pin.setTextColor(resources.getColor(R.color.darkGray))
                    editText_confirm_pin.requestFocus()
                    imm.showSoftInput(editText_confirm_pin, 0)
                    step = 3
                }

                // Step 4 shows the NFC image and hides the animation; step 6 does the reverse.
                4 -> { //nfc en cours
                    affichageElements(
                        R.string.nfc_title,
                        R.string.nfc_desc,
                        R.string.nfc_desc_mask,
                        arrayOf(imgPin_layout, anim_nfc_pin, desc_new_pin),
                        arrayOf(nfc_pin),
                        arrayOf(editText_layout, button_new_pin),
                        80
                    )
                    desc_new_pin.setTextColor(resources.getColor(R.color.darkGray))
                    step = 4
                }

                // The message line is made invisible here, so any `desc` passed in is not shown.
                5 -> { //erreur detection
                    affichageElements(
                        R.string.read_error,
                        R.string.detection_echouee,
                        R.string.detection_echouee_mask,
                        arrayOf(imgPin_layout, anim_nfc_pin),
                        arrayOf(nfc_pin, desc_new_pin),
                        arrayOf(editText_layout, button_new_pin),
                        80
                    )
                    desc_new_pin.setTextColor(resources.getColor(R.color.darkGray))
                    step = 5
                }

                6 -> { //nfc en cours
                    affichageElements(
                        R.string.nfc_title2,
                        R.string.nfc_desc,
                        R.string.nfc_desc_mask,
                        arrayOf(imgPin_layout, nfc_pin, desc_new_pin),
                        arrayOf(anim_nfc_pin),
                        arrayOf(editText_layout, button_new_pin),
                        80
                    )
                    desc_new_pin.setTextColor(resources.getColor(R.color.darkGray))
                    step = 6
                }
            }
        }
    }

    /**
     * Sets the progress value (20, 40 or 80 in the calls above), the title and a coloured
     * instruction built from two strings, then passes each non-null view array to the matching
     * Utils helper.
     */
    private fun affichageElements(
        titre: Int,
        consigne_suite: Int,
        consigne_desc_mask: Int,
        views_visibles: Array<View>?,
        views_invisibles: Array<View>?,
        views_gones: Array<View>?,
        progres: Int
    ) {
        progressBar_pin.progress = progres
        title_new_pin.text = getString(titre)
        title_desc_new_pin.text =
            Utils.spanColor(this, getString(consigne_suite), getString(consigne_desc_mask))

        views_visibles?.let { Utils.showVisibles(it) }
        views_invisibles?.let { Utils.showInvisibles(it) }
        views_gones?.let { Utils.showGones(it) }
    }

    /**
     * Maps a step to the field that takes input on that screen; steps without a text field return
     * null.
     */
    fun whoIsVisible(etape: Int): EditText? {
        return when (etape) {
            1 -> editText_can
            2 -> editText_new_pin
            3 -> editText_confirm_pin
            else -> null
        }

    }

    /**
     * Shows a dialog explaining where to find the CAN. Showing and dismissing it both run on the
     * main dispatcher, and closing it returns focus and the keyboard to the CAN field.
     */
    private fun showCAN() {
        val canPopup = Dialog(this)
        canPopup.setContentView(R.layout.can_popup)
        val close_popup: Button = canPopup.findViewById(R.id.button_can)

        imm.hideSoftInputFromWindow(editText_can.windowToken, 0)

        close_popup.setOnClickListener {
            GlobalScope.launch(Dispatchers.Main) {
                canPopup.dismiss()
                editText_can.requestFocus()
                imm.showSoftInput(editText_can, 0)
            }
        }

        val window = canPopup.window
        window?.setBackgroundDrawableResource(R.drawable.window_popup)
        GlobalScope.launch(Dispatchers.Main) { canPopup.show() }

    }

    /**
     * Reads a comma-separated stored string and uses its first and fifth fields, so the string
     * must hold at least five fields.
     */
    private fun deletePuk() {
        //Appel de la fonction créée dans ReqToServer
        val requestNumber = Utils.spmGetString("", "", this).split(",")
        // The server call runs on the IO dispatcher with a 6000 ms timeout. The stored string is
        // then cleared, both PIN flags are set, and the next activity of the flow is opened.
        GlobalScope.launch(Dispatchers.IO) {
            val request = ReqToServer.deleteRequestPUKInServer(
                requestNumber[0],
                requestNumber[4],
                this@NewPinActivity,
                this@NewPinActivity.contentResolver
            )

            CoroutinesToServer.tryCatchWithTimeoutCoroutine(
                request,
                6000L
            )

            Utils.spmSetString("", "", this@NewPinActivity)
            Utils.spmSetBool(SharedPreferenceManager.ONE_PIN, true, this@NewPinActivity)
            Utils.spmSetBool(SharedPreferenceManager.HAD_RESET_PIN, true, this@NewPinActivity)
            val intent = stepper.goToNextStep(stepper, this@NewPinActivity)
                .putExtra("stepper", stepper)
            startActivity(intent)
            finish()
        }
    }
}
