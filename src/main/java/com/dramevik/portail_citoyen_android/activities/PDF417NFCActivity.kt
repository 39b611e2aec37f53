/*
 * Runs one identity-reading screen: a camera scan of a PDF417 barcode, then NFC reads of card
 * files, with a server choosing each next step. The inherited field nextCmd is the shared state.
 * onCreate sets it, from the launching intent on the AUTHENT route or from a server answer
 * otherwise. The Continue button, onStart, onResume and onTagDiscovered all branch on it, and the
 * tag loop keeps changing it from server answers. Reader mode is switched on in onResume and off
 * in onPause. Once nextCmd names a step outside card reading, the activity starts the next screen
 * with session, photo and config extras and finishes itself.
 */
package com.dramevik.portail_citoyen_android.activities

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.nfc.NfcAdapter
import android.nfc.NfcManager
import android.nfc.Tag
import android.nfc.tech.IsoDep
import android.os.Bundle
import android.util.Base64
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import com.google.zxing.integration.android.IntentIntegrator
import com.dramevik.portail_citoyen_android.R
import com.dramevik.portail_citoyen_android.lang.Constants
import com.dramevik.portail_citoyen_android.lang.LocaleManager
import com.dramevik.portail_citoyen_android.utils.OverPDFNFC
import com.dramevik.portail_citoyen_android.utils.OverPDFNFC.EtapeLecture
import com.dramevik.portail_citoyen_android.utils.OverPDFNFC.EtapeServeur.FIN_LECTURE
import com.dramevik.portail_citoyen_android.utils.OverPDFNFC.EtapeServeur.GET_FACIALCAPTURE
import com.dramevik.portail_citoyen_android.utils.OverPDFNFC.EtapeServeur.GET_FACIALSCORE
import com.dramevik.portail_citoyen_android.utils.OverPDFNFC.EtapeServeur.GET_IDSP
import com.dramevik.portail_citoyen_android.utils.OverPDFNFC.EtapeServeur.GET_IDTC
import com.dramevik.portail_citoyen_android.utils.OverPDFNFC.EtapeServeur.GET_PDF
import com.dramevik.portail_citoyen_android.utils.OverPDFNFC.EtapeServeur.GET_PHOTO
import com.dramevik.portail_citoyen_android.utils.OverPDFNFC.EtapeServeur.MDP
import com.dramevik.portail_citoyen_android.utils.OverPDFNFC.EtapeServeur.SEND_LAST_RESULT
import com.dramevik.portail_citoyen_android.utils.ParcoursStepChecker
import com.dramevik.portail_citoyen_android.utils.ParcoursType
import com.dramevik.portail_citoyen_android.utils.PopUpBuilder
import com.dramevik.portail_citoyen_android.utils.ReqToServer
import com.dramevik.portail_citoyen_android.utils.RespFromServer
import com.dramevik.portail_citoyen_android.utils.Utils
import com.dramevik.portail_citoyen_android.utils.showSnackbar
import java.io.Serializable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.json.JSONObject
import timber.log.Timber

/**
 * Fields such as nextCmd, sessionId, stepper, stepNow, progresPdf and datacontent come from
 * OverPDFNFC. As a ReaderCallback, the activity receives tags in onTagDiscovered, which Android
 * calls on a binder thread rather than the main thread.
 */
class PDF417NFCActivity : OverPDFNFC(), NfcAdapter.ReaderCallback {

    /**
     * Stays null when the device has no NFC service or adapter. checkNFC then shows the no-NFC
     * popup, and the safe calls on enableReaderMode and disableReaderMode do nothing.
     */
    internal var nfcAdapter: NfcAdapter? = null
    /**
     * Fetched again in onStart, so the NFC check after a return to the screen sees the current
     * system service.
     */
    private var nfcManager: NfcManager? = null

    // launch scan and event
    private lateinit var scanPDF417: ActivityResultLauncher<Intent>

    //Permission
    val requestPermissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) { permissionGranted: Boolean ->
        if (permissionGranted) {
            // Disabling Continue here means it cannot be tapped again while the scanner or the
            // next screen is being launched.
            Timber.d("Permission: Granted")
            findViewById<Button>(R.id.button_continu).isEnabled = false
            // Only GET_PDF keeps the user on this screen. The other listed commands hand off to
            // another activity. Any other value, including null after whatCmd failed in onCreate,
            // goes to the else branch and shows the server error popup.
            when (nextCmd) {
                GET_PDF -> {
                    // Scanner setup: first camera (id 0), no beep, no saved barcode image, PDF_417
                    // format only, and a 60000 ms (60 s) timeout. The result arrives in the
                    // scanPDF417 callback registered in onCreate.
                    IntentIntegrator(this).apply {
                        setBeepEnabled(false)
                        setCameraId(0)
                        setPrompt(getString(R.string.text_camera))
                        setBarcodeImageEnabled(false)
                        setTimeout(60000)
                        setDesiredBarcodeFormats(listOf("PDF_417"))
                        // scanPDF417 is lateinit but is assigned in onCreate before the Continue
                        // listener exists, so it is initialised by the time this branch can run.
                        scanPDF417.launch(this.createScanIntent())
                    }
                }
                // The next intent comes from stepper.goToNextStep and carries the liveness photo,
                // session, pushID, pid, liveness config and the stepper itself.
                GET_FACIALCAPTURE -> {
                    /* Liveness */
                    stepper.goToNextStep(stepper, applicationContext)
                        .putExtra("photo", photoLiveness)
                        .putExtra("idsession", sessionId)
                        .putExtra("pushID", pushID)
                        .putExtra("pid", pid)
                        .putExtra("config", configLiveness as Serializable)
                        .putExtra("stepper", stepper)
                        .apply {
                            startActivity(this)
                            finish()
                        }
                }
                // Unlike the capture branch, this one targets LivenessActivity directly instead of
                // asking the stepper, and it sends no pushID.
                GET_FACIALSCORE -> {
                    val nextStep = Intent(this, LivenessActivity::class.java)
                    .putExtra("stepper", stepper)
                        .putExtra("idsession", sessionId)
                        .putExtra("pid", pid)
                        .putExtra("photo", photoLiveness)
                        .putExtra("config", configLiveness as Serializable)
                    // The "data" extra is passed on only when the incoming intent has one. It is
                    // re-sent as a string built from getStringExtra.
                    if ((intent?.getSerializableExtra("data")!=null)) {nextStep.putExtra("data","${intent.getStringExtra("data")}")}
                    startActivity(nextStep)
                    finish()
                }
                // The password step gets the same extras as the capture branch, pushID included,
                // and goes to MDPActivity.
                MDP -> {
                    val nextStep = Intent(this, MDPActivity::class.java)
                        .putExtra("idsession", sessionId)
                        .putExtra("pushID", pushID)
                        .putExtra("pid", pid)
                        .putExtra("photo", photoLiveness)
                        .putExtra("config", configLiveness as Serializable)
                        .putExtra("stepper", stepper)
                    if ((intent?.getSerializableExtra("data")!=null)) {nextStep.putExtra("data","${intent.getStringExtra("data")}")}
                    startActivity(nextStep)
                    finish()
                }
                else -> {
                    Timber.d("Unknown command")
                    // The popup is given a Pdf417RestartAction built for this activity.
                    PopUpBuilder.popUpError(this, R.string.err_serveur_liveness, null, Pdf417RestartAction(this)).showPopup()
                }
            }
        } else {
            // On denial, onClickRequestPermission decides which snackbar to show, based on the
            // current permission state and on whether a rationale should be shown.
            Timber.d("Permission: Denied")
            val view = findViewById<View>(R.id.pdfnfc_layout)
            onClickRequestPermission(view)
        }
    }

    /**
     * Sets up the layout and NFC, then picks nextCmd by route. AUTHENT reads it right away from
     * intent extras; any other route fetches it from the server in a coroutine. It then registers
     * the scan result handler and the three button listeners.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        Timber.d("onCreate")

        /* Hide Action bar */
        setContentView(R.layout.activity_pdf417_nfc)
        // Hides the action bar after the content view is set.
        supportActionBar?.hide()

        /* init view elements */
        animationView = findViewById(R.id.anim_pdfnfc)

        /* nfcAdapter */
        nfcManager = (applicationContext.getSystemService(NFC_SERVICE)) as NfcManager?
        nfcAdapter = nfcManager?.defaultAdapter
        // Only shows popups: a missing adapter or disabled NFC does not stop the rest of onCreate.
        checkNFC()

        // The launching intent must carry a ParcoursStepChecker under "stepper". Without one, this
        // non-null cast throws and the activity fails to start.
        stepper = intent.getSerializableExtra("stepper") as ParcoursStepChecker
        // Applies the saved language before any text is set. selectedLanguage keeps the same
        // value.
        LocaleManager.getInstance().setLocale(this, Utils.getLangue(this))
        selectedLanguage = Utils.getLangue(this)
        // button continue
        findViewById<Button>(R.id.button_continu).isEnabled = true

        // On the AUTHENT route, progress is fixed at 33 for the barcode step and 66 for the NFC
        // step.
        if (stepper.parcours == ParcoursType.AUTHENT) {
            progresPdf = 33
            progresNfc = 66
            affichageViews(EtapeLecture.CONSIGNE_PDF, progresPdf, "")

            // Integer division by the "nbfiles" extra, which defaults to 4. For example, 4 gives
            // 25 and 5 gives 20, while 3 gives 33. The extra must not be 0, or the division
            // throws.
            numberOfFiles = 100 / (intent.getIntExtra("nbfiles", 4))
            // A missing "command" extra reaches whatCmd as the text "null". If whatCmd throws, the
            // code reports the failure to the server, shows the failure view and an error popup
            // without retry, and leaves nextCmd null.
            nextCmd = try {
                whatCmd("${intent.getStringExtra("command")}")
            } catch (e: Exception) {
                Timber.d("authentFailed")
                // The report runs in a background coroutine, so the failure view and popup below
                // appear without waiting for it.
                GlobalScope.launch {
                    sessionId?.let {
                        ReqToServer.authentFailed(it, "Annulation pendant lecture PDF417 ou NFC", applicationContext, contentResolver)
                    } ?: listOf(null, "0")
                }
                affichageViews(EtapeLecture.ECHEC_PDF, progresPdf, getString(R.string.read_error))
                PopUpBuilder.popUpErrorWithoutRetry(this, R.string.error_msg, null).showPopup()
                null
            }
            // A missing extra becomes the string "null", not a null value.
            sessionId = "${intent.getStringExtra("sessionid")}"

        } else {
            /* NORMAL parcours */
            createPushID()

            // The server is asked off the main thread; its answer sets nextCmd and sessionId once it
            // arrives, after onStart and onResume, and the 200 branch then shows the scan's
            // instructions itself. Continue waits for that answer, as the screen did before.
            findViewById<Button>(R.id.button_continu).isEnabled = false
            // loadServerResponse runs on the IO dispatcher, and the when below runs back on the
            // main thread. Index 0 of its result is read as the JSON body and index 1 as the HTTP
            // status code, as a string.
            lifecycleScope.launch {
                val returnResponseNormal = withContext(Dispatchers.IO) { loadServerResponse() }

                /* Analyse the server response and set the next command according to these parameters */

                val returnCodeResponse = returnResponseNormal[1]
                when (returnCodeResponse) {
                    "200" -> {
                        // A 200 body is mapped onto RespFromServer, and its command and session_id
                        // fields are used below.
                        val respFromServer = Gson().fromJson(returnResponseNormal[0], RespFromServer::class.java)

                        affichageViews(EtapeLecture.CONSIGNE_PDF, progresPdf, "")

                        // Same mapping as the AUTHENT route, but a failure here sends no
                        // authentFailed report.
                        nextCmd = try {
                            whatCmd(respFromServer?.command.toString())
                        } catch (e: Exception) {
                            affichageViews(EtapeLecture.ECHEC_PDF, progresPdf, getString(R.string.read_error))
                            PopUpBuilder.popUpErrorWithoutRetry(this@PDF417NFCActivity, R.string.error_msg, null).showPopup()
                            null
                        }
                        // A null response or session_id becomes the text "null" through toString.
                        sessionId = respFromServer?.session_id.toString()
                    }
                    "500" -> {
                        // Status 500, status "0" and any other status each show their own message,
                        // and every one of them offers retryReadCard as the retry action.
                        PopUpBuilder.popUpError(this@PDF417NFCActivity, R.string.err_500, null) { retryReadCard() }.showPopup()
                    }
                    "0" -> {
                        PopUpBuilder.popUpError(this@PDF417NFCActivity, R.string.err_0, null) { retryReadCard() }.showPopup()
                    }
                    else -> {
                        Timber.d("error serveur contact" + returnResponseNormal[1])
                        PopUpBuilder.popUpError(this@PDF417NFCActivity, R.string.error_msg, null) { retryReadCard() }.showPopup()
                    }
                }
            }
        }

        /* END INIT */

        /*------- SCAN ------ */
        scanPDF417 = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            val intentResult = IntentIntegrator.parseActivityResult(result.resultCode, result.data)
            // Three cases end in the barcode failure view: no result could be parsed, the scan was
            // cancelled (contents is null), or the encoded text is empty.
            intentResult?.let {
                if (it.contents != null) {
                    val mystring = it.contents
                    // ISO_8859_1 turns each character from 0 to 255 into one byte of the same
                    // value. For example, 'é' (U+00E9) becomes byte 0xE9, so the scanner's decoded
                    // string goes back to raw bytes.
                    val byteArray = mystring.toByteArray(Charsets.ISO_8859_1)
                    // Flag 0 is Base64.DEFAULT, which inserts line breaks every 76 characters.
                    // Removing them leaves a single-line string.
                    val dataCorrected = Base64.encodeToString(byteArray, 0).replace("\n", "")
                    // The encoding is empty only when the scanned contents were empty.
                    if (dataCorrected != "") {
                        var responseServer: Any? = null
                        // The upload runs on an IO coroutine, so this callback returns straight
                        // away and the main thread is not blocked.
                        GlobalScope.launch(Dispatchers.IO) {
                            responseServer = loadScannedData(this@PDF417NFCActivity, dataCorrected)
                        }
                    } else {
                        Timber.d("dataCorrected.length not correct")
                        affichageViews(EtapeLecture.ECHEC_PDF, progresPdf, getString(R.string.read_error))
                    }
                } else {
                    Timber.d("cancelled scan")
                    affichageViews(EtapeLecture.ECHEC_PDF, progresPdf, getString(R.string.read_error))
                }
            } ?: run {
                affichageViews(EtapeLecture.ECHEC_PDF, progresPdf, getString(R.string.read_error))
            }
        }

        /* ----- Bouton return ----- */
        findViewById<ImageView>(R.id.back_nfc).setOnClickListener {
            Timber.d("button_retour")
            // Asks for confirmation, then returns to MainActivity. Unlike onBackPressed, this path
            // sends no authentFailed report on the AUTHENT route.
            PopUpBuilder.backToHome(this, R.string.attention, R.string.popup_retour) {
                Intent(this, MainActivity::class.java).apply { startActivity(this); finish() }
            }.showPopup()
        }

        /* ----- Bouton retry ----- */
        findViewById<Button>(R.id.button_retry).setOnClickListener {
            Timber.d("button_retry")
            // Shows the instructions for the current step again. GET_PDF brings back the barcode
            // instructions; any other value uses affichageConsigneNFC.
            runOnUiThread {
                if (nextCmd == GET_PDF) {
                    affichageViews(EtapeLecture.CONSIGNE_PDF, progresPdf, "")
                } else {
                    affichageConsigneNFC()
                }
            }
        }

        /* ----- Bouton continuer ----- */
        findViewById<Button>(R.id.button_continu).setOnClickListener {
            Timber.d("button_continu $nextCmd")
            // Every tap goes through the camera permission request, whatever nextCmd holds. The
            // actual branching happens in the requestPermissionLauncher callback.
            requestPermissionLauncher.launch(
                Manifest.permission.CAMERA
            )
        }
    }

    /* ------------  LifeCycle --------------- */

    override fun onStart() {
        // Checks NFC again and fetches the adapter again, because the user may have turned NFC on
        // or off while away from the screen.
        super.onStart()
        Timber.d("-> onStart")
        /* RE-check nfc */
        checkNFC()
        /* reinit NFC */
        nfcManager = (applicationContext.getSystemService(NFC_SERVICE)) as NfcManager?
        nfcAdapter = nfcManager?.defaultAdapter
        // isStepNowInitialised guards the read of stepNow. The dispatch is skipped after a barcode
        // failure so the failure view stays on screen. On a normal route, stepNow may not be set
        // yet, because the server answer arrives later.
        if (isStepNowInitialised() && stepNow != EtapeLecture.ECHEC_PDF) {
            when (nextCmd) {
                // The NFC steps show the NFC instructions, with progresPdf passed as the progress
                // value.
                GET_PDF -> {
                    affichageViews(EtapeLecture.CONSIGNE_PDF, progresPdf, "")
                }
                GET_IDSP, GET_IDTC, GET_PHOTO, SEND_LAST_RESULT -> {
                    affichageViews(EtapeLecture.CONSIGNE_NFC, progresPdf, "")
                }
                // FIN_LECTURE moves on through the stepper and forwards the "data" extra when
                // present. This is the same hand-off as the one at the end of onTagDiscovered.
                FIN_LECTURE -> {
                    /* Normal parcours */
                    stepper.goToNextStep(stepper, applicationContext)
                        .putExtra("stepper", stepper)
                        .apply {
                            if ((intent?.getSerializableExtra("data")!=null)) {putExtra("data","${intent.getStringExtra("data")}")}
                            startActivity(this)
                            finish()
                        }
                }
                GET_FACIALCAPTURE -> {
                    /* Liveness */
                    stepper.goToNextStep(stepper, applicationContext)
                        .putExtra("photo", photoLiveness)
                        .putExtra("idsession", sessionId)
                        .putExtra("pushID", pushID)
                        .putExtra("pid", pid)
                        .putExtra("config", configLiveness as Serializable)
                        .putExtra("stepper", stepper)
                        .apply {
                            startActivity(this)
                            finish()
                        }
                }
                // The dispatch from here on matches the permission callback, so a hand-off step
                // set while the screen was away is carried out on return.
                GET_FACIALSCORE -> { // Calculate Score Liveness
                    val nextStep = Intent(this, LivenessActivity::class.java)
                        .putExtra("stepper", stepper)
                        .putExtra("idsession", sessionId)
                        .putExtra("pid", pid)
                        .putExtra("photo", photoLiveness)
                        .putExtra("config", configLiveness as Serializable)
                    if ((intent?.getSerializableExtra("data")!=null)) {nextStep.putExtra("data","${intent.getStringExtra("data")}")}
                    startActivity(nextStep)
                    finish()
                }
                MDP -> {
                    val nextStep = Intent(this, MDPActivity::class.java)
                        .putExtra("idsession", sessionId)
                        .putExtra("pushID", pushID)
                        .putExtra("pid", pid)
                        .putExtra("photo", photoLiveness)
                        .putExtra("config", configLiveness as Serializable)
                        .putExtra("stepper", stepper)
                    if ((intent?.getSerializableExtra("data")!=null)) {nextStep.putExtra("data","${intent.getStringExtra("data")}")}
                    startActivity(nextStep)
                    finish()
                }
                else -> {
                    Timber.d("Unknown command")
                    PopUpBuilder.popUpError(this, R.string.err_serveur_liveness, null, Pdf417RestartAction(this)).showPopup()
                }
            }
        }

        // onStart runs on the main thread, so runOnUiThread runs the block immediately. It
        // restarts the looping animation each time the screen becomes visible.
        runOnUiThread {
            animationView.loop(true)
            animationView.playAnimation()
        }

    }

    /**
     * Applies the locale again on each resume, then runs the same dispatch as onStart before
     * turning on reader mode.
     */
    override fun onResume() {
        Timber.d("-> onResume")
        super.onResume()
        LocaleManager.getInstance().setLocale(this, Utils.getLangue(this))
        if (isStepNowInitialised() && stepNow != EtapeLecture.ECHEC_PDF) {
            when (nextCmd) {
                GET_PDF -> {
                    affichageViews(EtapeLecture.CONSIGNE_PDF, progresPdf, "")
                }
                GET_IDSP, GET_IDTC, GET_PHOTO, SEND_LAST_RESULT -> {
                    affichageViews(EtapeLecture.CONSIGNE_NFC, progresPdf, "")
                }
                FIN_LECTURE -> {
                    /* Normal parcours */
                    stepper.goToNextStep(stepper, applicationContext)
                        .putExtra("stepper", stepper)
                        .apply {
                            if ((intent?.getSerializableExtra("data")!=null)) {putExtra("data","${intent.getStringExtra("data")}")}
                            startActivity(this)
                            finish()
                        }
                }
                GET_FACIALCAPTURE -> {
                    /* Liveness */
                    stepper.goToNextStep(stepper, applicationContext)
                        .putExtra("photo", photoLiveness)
                        .putExtra("idsession", sessionId)
                        .putExtra("pushID", pushID)
                        .putExtra("pid", pid)
                        .putExtra("config", configLiveness as Serializable)
                        .putExtra("stepper", stepper)
                        .apply {
                            startActivity(this)
                            finish()
                        }
                }
                GET_FACIALSCORE -> {
                    val nextStep = Intent(this, LivenessActivity::class.java)
                        .putExtra("stepper", stepper)
                        .putExtra("idsession", sessionId)
                        .putExtra("pid", pid)
                        .putExtra("photo", photoLiveness)
                        .putExtra("config", configLiveness as Serializable)
                    if ((intent?.getSerializableExtra("data")!=null)) {nextStep.putExtra("data","${intent.getStringExtra("data")}")}
                    startActivity(nextStep)
                    finish()
                }
                MDP -> {
                    val nextStep = Intent(this, MDPActivity::class.java)
                        .putExtra("idsession", sessionId)
                        .putExtra("pushID", pushID)
                        .putExtra("pid", pid)
                        .putExtra("photo", photoLiveness)
                        .putExtra("config", configLiveness as Serializable)
                        .putExtra("stepper", stepper)
                    if ((intent?.getSerializableExtra("data")!=null)) {nextStep.putExtra("data","${intent.getStringExtra("data")}")}
                    startActivity(nextStep)
                    finish()
                }
                else -> {
                    Timber.d("Unknown command")
                    PopUpBuilder.popUpError(this, R.string.err_serveur_liveness, null, Pdf417RestartAction(this)).showPopup()
                }
            }
        }

        runOnUiThread {
            animationView.loop(true)
            animationView.playAnimation()
        }
        // Reader mode only polls NFC-A tags and skips the NDEF check, so the tag goes straight to
        // onTagDiscovered. It stays on until disableReaderMode in onPause.
        nfcAdapter?.enableReaderMode(this,this,
            NfcAdapter.FLAG_READER_NFC_A or NfcAdapter.FLAG_READER_SKIP_NDEF_CHECK,null)
    }

    /**
     * On the AUTHENT route, confirming sends an authentFailed report in the background before
     * returning home. Other routes only navigate.
     */
    override fun onBackPressed() {
        Timber.d("onBackPressed")
        PopUpBuilder.backToHome(this, R.string.attention, R.string.popup_retour) {
            if (stepper.parcours == ParcoursType.AUTHENT) {
                Timber.d("authentFailed")
                GlobalScope.launch {
                    sessionId?.let {
                        ReqToServer.authentFailed(it, "Annulation pendant lecture PDF417 ou NFC", applicationContext, contentResolver)
                    }
                }
            }
            Intent(this, MainActivity::class.java).apply { startActivity(this); finish() }
        }.showPopup()
    }

    override fun onPause() {
        super.onPause()
        Timber.d("onPause")
        // Reader mode is tied to the foreground, so it is turned off here and turned on again in
        // onResume.
        nfcAdapter?.disableReaderMode(this)
    }

    /**
     * Runs on a binder thread, so the blocking card I/O, runBlocking and Thread.sleep below do not
     * freeze the UI. View changes made directly here go through runOnUiThread.
     */
    override fun onTagDiscovered(tag: Tag?) {
        Timber.d("onTagDiscovered")
        // A tag is ignored unless nextCmd is a card step, for example during the barcode step or
        // before the server has answered.
        if (nextCmd == GET_IDTC || nextCmd == GET_IDSP || nextCmd == GET_PHOTO || nextCmd == SEND_LAST_RESULT) {
            affichageViews(EtapeLecture.LECTURE_NFC, progresNfc, "")
            // IsoDep.get gives null for a tag without ISO-DEP. The connect call then throws inside
            // the try, and the catch shows the NFC failure view.
            val isoDep = IsoDep.get(tag)
            try {
                isoDep.connect()
            } catch (e: Exception) {
                Timber.d("error isoDep.connect()")
                e.message?.let { Timber.e(it) }
                affichageViews(EtapeLecture.ECHEC_NFC, progresNfc, getString(R.string.read_error))
                return
            }
            /* SELECT NCNI FILE - */
            lateinit var dataCardId: String
            try {
                // Reads the card ID from the idEfNcni file. Every file read below needs it. On
                // failure, progress is recalculated at 25 per step: for example, stepNumberNFC 2
                // gives 50.0.
                dataCardId = readCardID(Constants.idEfNcni, isoDep)
            } catch (e: Exception) {
                Timber.d("error readCard ID ")
                progressInDouble = stepNumberNFC.times(25.0)
                e.message?.let { Timber.e(it) }
                affichageViews(EtapeLecture.ECHEC_NFC, progresNfc, getString(R.string.read_error))

                return
            }

            /* Get All file, if error fin */
            var dataToSend : JSONObject

            // Each pass reads one card file or asks the server, and nextCmd only changes through
            // the server's answers (to a file's external authentication, or to SEND_LAST_RESULT),
            // so the server response decides which file comes next. The loop
            // ends once the server hands back a step that is no longer a card read.
            while ((nextCmd != GET_FACIALSCORE) && (nextCmd != MDP) && (nextCmd != GET_FACIALCAPTURE) && (nextCmd != FIN_LECTURE)) {
                // A new JSON object for each pass means datacontent only ever holds the fields of
                // one file.
                dataToSend = JSONObject()
                Timber.d("nextCmd $nextCmd")
                when (nextCmd) {
                    // On a read failure, stepNumberNFC goes down by one and progressInDouble is
                    // recalculated. For example, 3 becomes 2, giving 50.0. The failure view is
                    // shown only when it is not already displayed.
                    GET_IDSP -> {
                        val dataContent = try {
                            getFileContent(Constants.idEfIdsp, dataCardId, isoDep)
                        } catch (e: Exception) {
                            Timber.d("error Get IDSP ")
                            stepNumberNFC--
                            progressInDouble = stepNumberNFC.times(25.0)
                            e.message?.let { Timber.e(it) }
                            if (stepNow != EtapeLecture.ECHEC_NFC) {
                                affichageViews(EtapeLecture.ECHEC_NFC, progresNfc, getString(R.string.read_error))
                            }
                            return
                        }
                        val keys = listOf("father_name", "paternal_grandfather", "mother_name", "maternal_grandfather", "civil_status_number")
                        val ids = listOf(
                            Constants.idIdspFathername, Constants.idIdspGPerePaternel, Constants.idIdspMotherName,
                            Constants.idIdspGMereMaternel, Constants.idIdspNEtatCivil
                        )
                        // keys and ids are matched by index, so both lists must stay the same
                        // length and in the same order. Each field here is read with a maximum
                        // length of 45.
                        for (i in 0 until keys.size) {
                            getFileElement(keys[i], ids[i], dataContent, 45, dataToSend)
                        }
                        // Stores this file's fields as a JSON string in datacontent and moves the
                        // step counter forward by one.
                        datacontent = dataToSend.toString()
                        stepNumberNFC++
                    }
                    GET_IDTC -> {
                        val dataContent = try {
                            getFileContent(Constants.idEfIdtc, dataCardId, isoDep)
                        } catch (e: Exception) {
                            Timber.d("error Get IDTC ")
                            stepNumberNFC--
                            progressInDouble = stepNumberNFC.times(25.0)
                            e.message?.let { Timber.e(it) }
                            if (stepNow != EtapeLecture.ECHEC_NFC) {
                                affichageViews(EtapeLecture.ECHEC_NFC, progresNfc, getString(R.string.read_error))
                            }
                            return
                        }
                        val keys = listOf("lastname", "firstname", "gender", "date_of_birth", "place_of_birth", "address", "expiry_date")
                        val ids = listOf(
                            Constants.idIdtcLastname, Constants.idIdtcFirstname, Constants.idIdtcGender,
                            Constants.idIdtcDOB, Constants.idIdtcPOB, Constants.idIdtcAdress, Constants.idIdtcExpiry
                        )
                        // maximum length of each field
                        val lengths = listOf(45, 45, 1, 8, 45, 80, 8)
                        for (i in 0 until keys.size) {
                            getFileElement(keys[i], ids[i], dataContent, lengths[i], dataToSend)
                        }
                        datacontent = dataToSend.toString()
                        stepNumberNFC++
                    }
                    GET_PHOTO -> {
                        val dataContent = try {
                            getFileContent(Constants.idEfPhot, dataCardId, isoDep)
                        } catch (e: Exception) {
                            Timber.d("error Get Photo ")
                            stepNumberNFC--
                            progressInDouble = stepNumberNFC.times(25.0)
                            e.message?.let { Timber.e(it) }
                            if (stepNow != EtapeLecture.ECHEC_NFC) {
                                affichageViews(EtapeLecture.ECHEC_NFC, progresNfc, getString(R.string.read_error))
                            }
                            return
                        }
                        // The photo uses the whole file length as its maximum, so the complete
                        // content is passed to getFileElement.
                        getFileElement("Photo", Constants.idPhoto, dataContent, dataContent.size, dataToSend)
                        datacontent = dataToSend.toString()
                        stepNumberNFC++
                    }
                    SEND_LAST_RESULT -> {
                        lateinit var returnResponse: List<String?>
                        // runBlocking holds the tag thread until loadTagResponse returns, so the
                        // loop only continues once the server has answered.
                        runBlocking { returnResponse = loadTagResponse() }

                        // As with the start-up request, index 1 is the status code and index 0 is
                        // the body.
                        val returnCodeResponse = returnResponse[1]
                        when (returnCodeResponse) {
                            "200" -> {
                                val respFromServer = Gson().fromJson(returnResponse[0], RespFromServer::class.java)
                                // The liveness config is kept for the extras sent by the later
                                // hand-off branches.
                                configLiveness = respFromServer?.config

                                // A command name that whatCmd cannot map shows the failure view
                                // and ends the tag session.
                                nextCmd = try {
                                    whatCmd(respFromServer?.command.toString())
                                } catch (e: Exception) {
                                    e.message?.let { Timber.e(it) }
                                    if (stepNow != EtapeLecture.ECHEC_NFC) {
                                        affichageViews(EtapeLecture.ECHEC_NFC, progresNfc, getString(R.string.read_error))
                                    }
                                    return
                                }
                                // Clears datacontent once the server has accepted the result.
                                datacontent = ""
                            }
                            "400", "0" -> {
                                // Status 400 and status "0" show the server-contact message and
                                // make the error_nfc panel visible. The step counter goes down
                                // only when the failure view was not already shown.
                                Timber.d(returnResponse[1])
                                if (stepNow != EtapeLecture.ECHEC_NFC) {
                                    affichageViews(EtapeLecture.ECHEC_NFC, progresNfc, getString(R.string.error_contact_serveur))
                                    runOnUiThread {
                                        Utils.showVisibles(findViewById<ConstraintLayout>(R.id.error_nfc))
                                    }
                                    stepNumberNFC--
                                    progressInDouble = stepNumberNFC.times(25.0)
                                }
                                return
                            }
                            "401" -> {
                                // Status 401 shows the bad-card message and hides the description,
                                // the error_nfc panel and the retry button.
                                Timber.d(returnResponse[1])
                                if (stepNow != EtapeLecture.ECHEC_NFC) {
                                    affichageViews(EtapeLecture.ECHEC_NFC, progresNfc, getString(R.string.error_401badcard))
                                    runOnUiThread {
                                        Utils.showInvisibles(
                                            findViewById<TextView>(R.id.pdfnfc_desc),
                                            findViewById<ConstraintLayout>(R.id.error_nfc),
                                            findViewById<Button>(R.id.button_retry)
                                        )
                                    }
                                    stepNumberNFC--
                                    progressInDouble = stepNumberNFC.times(25.0)
                                }
                                return
                            }
                            else -> {
                                // Any other status shows the generic read error and ends the tag
                                // session.
                                Timber.d(returnResponse[1])
                                if (stepNow != EtapeLecture.ECHEC_NFC) {
                                    affichageViews(EtapeLecture.ECHEC_NFC, progresNfc, getString(R.string.read_error))
                                    stepNumberNFC--
                                    progressInDouble = stepNumberNFC.times(25.0)
                                }
                                return
                            }
                        }
                    }
                    else -> {
                        // Reached when nextCmd becomes a value that is neither a card step nor one
                        // of the loop's exit steps, such as GET_PDF.
                        Timber.d("Not a NFC command : $nextCmd")
                        if (stepNow != EtapeLecture.ECHEC_NFC) {
                            affichageViews(EtapeLecture.ECHEC_NFC, progresNfc, getString(R.string.read_error))
                        }
                        return
                    }
                }
            }
            // Reached only when the loop has ended on FIN_LECTURE, GET_FACIALSCORE, MDP or
            // GET_FACIALCAPTURE. The connection is then closed and the result view shown.
            isoDep.close()
            affichageViews(EtapeLecture.RESULTAT_NFC, progresNfc, "")
            // Only FIN_LECTURE moves on from here: Continue is hidden, the thread waits 3 s so the
            // result stays visible, and then the stepper's next screen starts. The other exit
            // steps wait for Continue, onStart or onResume.
            if (nextCmd == FIN_LECTURE) {
                runOnUiThread { findViewById<Button>(R.id.button_continu).visibility = View.INVISIBLE }
                Thread.sleep(3000)
                /* Normal parcours */
                stepper.goToNextStep(stepper, applicationContext)
                    .putExtra("stepper", stepper)
                    .apply {
                        if ((intent?.getSerializableExtra("data")!=null)) {putExtra("data","${intent.getStringExtra("data")}")}
                        startActivity(this)
                        finish()
                    }
            }
        }
    }

    /**
     * Only logs each granted permission for request code 0. The camera request on this screen uses
     * requestPermissionLauncher, whose answer arrives in its own callback.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 0) {
            if (grantResults.isNotEmpty()) {
                for (i in grantResults.indices) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        println("PermissionsRequest " + permissions[i] + "granted")
                    }
                }
            }
        }
    }

    /**
     * If there is no manager or no adapter, shows the no-NFC popup. If NFC is disabled, shows a
     * popup whose action calls checkNFC again, so the check repeats until NFC is on. If NFC is
     * enabled, does nothing.
     */
    private fun checkNFC() {
        Timber.d("checkNFC")
        if (nfcManager != null && nfcAdapter != null) {
            nfcAdapter?.let {
                if (!it.isEnabled) {
                    PopUpBuilder.nfcDisabled(this) { checkNFC() }.showPopup()
                }
            }
        } else {
            PopUpBuilder.noNFC(this, false).showPopup()
        }
    }

    /**
     * Called after a denial and chooses one of three snackbars. If the camera permission is
     * already granted, the action is empty. If a rationale should be shown, the action requests
     * the permission again. Otherwise, which after a denial usually means the system will not show
     * the dialog again, the action opens the camera-disabled popup before requesting again.
     */
    private fun onClickRequestPermission(view: View) {
        when {
            ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED -> {
                Timber.d("Permission 1")
                view.showSnackbar(getString(R.string.perm_camera), Snackbar.LENGTH_INDEFINITE, getString(R.string.go_to_settings)) { }
            }
            ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA) -> {
                Timber.d("Permission 2")
                view.showSnackbar(getString(R.string.perm_camera), Snackbar.LENGTH_INDEFINITE, getString(R.string.go_to_settings)) {
                    requestPermissionLauncher.launch(Manifest.permission.CAMERA)
                }
            }
            else -> {
                Timber.d("Permission 3")
                view.showSnackbar(getString(R.string.perm_camera), Snackbar.LENGTH_INDEFINITE, getString(R.string.go_to_settings)) {
                    PopUpBuilder.cameraDisabled(this) {
                        requestPermissionLauncher.launch(Manifest.permission.CAMERA)
                    }.showPopup()
                }
            }
        }
    }

}
