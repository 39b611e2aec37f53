/*
 * Runs the card-detection screen of a multi-step flow. It puts the NFC adapter into reader mode,
 * and when a tag arrives it probes the card over IsoDep to classify it as CNIE_V1 or CNIE_V2, then
 * shows the matching card image. It then starts the next screen chosen by the ParcoursStepChecker
 * received in the launch intent. The stepper's cnie field gates detection: onCreate and onStart
 * reset it to NOT_INITIALISED, and onTagDiscovered ignores tags once it holds a card type. Routing
 * after detection runs in a coroutine on the IO dispatcher and depends on the parcours type. For
 * AUTHENT with a V1 card it first calls the server and maps the returned status to the next screen
 * or to an error popup that relaunches this activity.
 */
package com.dramevik.portail_citoyen_android.activities

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.nfc.NfcAdapter
import android.nfc.NfcManager
import android.nfc.Tag
import android.nfc.tech.IsoDep
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout

import com.airbnb.lottie.LottieAnimationView
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.dramevik.portail_citoyen_android.R
import com.dramevik.portail_citoyen_android.lang.LocaleManager
import com.dramevik.portail_citoyen_android.utils.CoroutinesToServer
import com.dramevik.portail_citoyen_android.utils.ParcoursCnie
import com.dramevik.portail_citoyen_android.utils.ParcoursStep
import com.dramevik.portail_citoyen_android.utils.ParcoursStepChecker
import com.dramevik.portail_citoyen_android.utils.ParcoursType
import com.dramevik.portail_citoyen_android.utils.PopUpBuilder
import com.dramevik.portail_citoyen_android.utils.ReqToServer
import com.dramevik.portail_citoyen_android.utils.RespFromServer
import com.dramevik.portail_citoyen_android.utils.SharedPreferenceManager
import com.dramevik.portail_citoyen_android.utils.Utils
import com.dramevik.portail_citoyen_android.utils.UtilsNFC

import java.io.IOException
import java.io.Serializable

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import timber.log.Timber

/**
 * As a ReaderCallback, onTagDiscovered is invoked by the NFC stack off the main thread, which is
 * why every view change inside it is wrapped in runOnUiThread.
 */
class ChoixCNIEActivity : AppCompatActivity(), NfcAdapter.ReaderCallback {

    /**
     * Both stay null on a device without NFC, since getDefaultAdapter returns null there; checkNFC
     * turns that case into the no-NFC popup.
     */
    private var nfcManager: NfcManager? = null
    private var nfcAdapter: NfcAdapter? = null
    /**
     * Read only in the V1 branch of the detection coroutine: when false, a V1 card gets the
     * update-required popup instead of continuing. It starts true and is not reassigned in this
     * class.
     */
    private var isCNIEV1Supported: Boolean = true
    /**
     * Drawable id picked by card type in onTagDiscovered, 0 until a tag has been classified.
     */
    private var imageCnie: Int = 0
    /**
     * Holds the parsed body of a "200" beginAuthent reply; its command, session_id, number_of_file
     * and method_allowed fields are forwarded as extras to the next step.
     */
    var resultReady: RespFromServer? = null
    /**
     * Replaced in onCreate by the "stepper" extra; it carries parcours, step and cnie across
     * screens and is passed on as a Serializable to each screen this activity starts.
     */
    var stepper = ParcoursStepChecker()
    private lateinit var animationView: LottieAnimationView
    /**
     * Session identifier sent to beginAuthent; taken from the launch intent in onCreate and
     * possibly overwritten from the "data" JSON just before the request.
     */
    private var asid: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Timber.d("-> onCreate")
        setContentView(R.layout.activity_choix_cnie)
        supportActionBar?.hide()
        // The manager and adapter are fetched before checkNFC, which decides between the no-NFC
        // and NFC-disabled popups from these two fields.
        nfcManager = applicationContext.getSystemService(NFC_SERVICE) as NfcManager?
        nfcAdapter = nfcManager?.getDefaultAdapter()
        // Only NFC-A is polled, and the NDEF check is skipped so the card is handed over as-is;
        // the same call is repeated in onResume.
        nfcAdapter?.enableReaderMode(
            this, this,
            NfcAdapter.FLAG_READER_NFC_A
                    or NfcAdapter.FLAG_READER_SKIP_NDEF_CHECK,
            null
        )
        checkNFC()
        LocaleManager.getInstance().setLocale(this, Utils.getLangue(this))
        // Precondition: the caller must supply a ParcoursStepChecker under "stepper"; a missing
        // extra makes this non-null cast throw and the screen fails to open.
        stepper = intent.getSerializableExtra("stepper") as ParcoursStepChecker
        val titleBar = findViewById<TextView>(R.id.titleBar_choix)
        // getTitle maps the parcours name to a string resource, which is formatted with
        // cnie_top_title as its argument.
        titleBar.text = getString(
            stepper.getTitle(stepper.parcours.toString()),
            getString(R.string.cnie_top_title)
        )
        animationView = findViewById(R.id.anim_nfc)
        animationView.loop(true)
        animationView.playAnimation()

        if (stepper.parcours == ParcoursType.AUTHENT) {
            // The ASID is kept only for authentication; the template turns a missing extra into
            // the text "null", not into null.
            asid = "${intent.getStringExtra("asid")}"
        }

        // The tutorial variant shows the skip control and hides the back button and title bar;
        // every other parcours does the reverse.
        if (stepper.parcours == ParcoursType.TUTO) {
            Utils.showVisibles(arrayOf<View>(findViewById<ConstraintLayout>(R.id.pass_tuto)))
            Utils.showInvisibles(arrayOf<View>(findViewById<ImageView>(R.id.button_retour_choix), findViewById<TextView>(R.id.titleBar_choix)))
            findViewById<TextView>(R.id.cnie_title).text = getString(R.string.welcome)
            findViewById<TextView>(R.id.cnie_desc).text =
                Utils.spanColor(
                    this,
                    getString(R.string.welcome_desc),
                    getString(R.string.welcome_desc_mask)
                )
            // onCreate already runs on the main thread, so this block executes immediately.
            runOnUiThread {
                findViewById<ImageView>(R.id.icon_cnie).setImageResource(R.drawable.school)
            }
            findViewById<TextView>(R.id.cnie_consigne).text =
                Utils.spanColor(this, getString(R.string.cnie_tuto), getString(R.string.cnie_tuto_mask))
        } else {
            Utils.showVisibles(arrayOf<View>(findViewById<ImageView>(R.id.button_retour_choix), findViewById<TextView>(R.id.titleBar_choix)))
            Utils.showInvisibles(arrayOf<View>(findViewById(R.id.pass_tuto)))
            findViewById<TextView>(R.id.cnie_desc).text =
                Utils.spanColor(this, getString(R.string.cnie_desc), getString(R.string.cnie_desc_mask))
        }
        // Resetting here lets the first tag seen by onTagDiscovered pass its guard.
        stepper.cnie = ParcoursCnie.NOT_INITIALISED
        // Back and skip both go to MainActivity and finish this screen; skip also clears the card
        // type first.
        findViewById<ImageView>(R.id.button_retour_choix).setOnClickListener {
            Timber.d("button_retour_choix")
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        }
        findViewById<View>(R.id.pass_tuto).setOnClickListener {
            Timber.d("pass_tuto")
            stepper.cnie = ParcoursCnie.NOT_INITIALISED
            val intent = Intent(this, MainActivity::class.java)
            startActivity(intent)
            finish()
        }
    }

    /**
     * Re-arms detection whenever the screen becomes visible again: step goes back to DETECTION and
     * cnie to NOT_INITIALISED, so a card already classified can be read again.
     */
    override fun onStart() {
        Timber.d("-> onStart")
        super.onStart()
        checkNFC()
        LocaleManager.getInstance().setLocale(this, Utils.getLangue(this))
        nfcManager = applicationContext.getSystemService(NFC_SERVICE) as NfcManager?
        nfcAdapter = nfcManager?.getDefaultAdapter()
        stepper.step = ParcoursStep.DETECTION
        stepper.cnie = ParcoursCnie.NOT_INITIALISED
        // For non-tutorial flows this restores the waiting layout, undoing what onTagDiscovered
        // did after a successful read: the animation and instructions are shown again and the card
        // image is hidden.
        if (stepper.parcours != ParcoursType.TUTO) {
            runOnUiThread {
                animationView.loop(true)
                animationView.playAnimation()
                findViewById<TextView>(R.id.cnie_title).text = getString(R.string.text_title)
                findViewById<TextView>(R.id.cnie_desc).text =
                    Utils.spanColor(this, getString(R.string.cnie_desc), getString(R.string.cnie_desc_mask))
                findViewById<TextView>(R.id.cnie_consigne).text = getString(R.string.cnie_txt)
                Utils.showVisibles(
                    arrayOf<View>(
                        findViewById(R.id.anim_nfc), findViewById<TextView>(R.id.cnie_desc),
                        findViewById<TextView>(R.id.cnie_consigne),
                    )
                )
                Utils.showInvisibles(arrayOf<View>(findViewById(R.id.img_cnie)))
            }
        }
    }

    /**
     * Back always leads to MainActivity rather than to whatever screen started this one, and this
     * activity is finished.
     */
    override fun onBackPressed() {
        Timber.d("-> onBackPressed")
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }

    public override fun onResume() {
        Timber.d("-> onResume")
        super.onResume()
        LocaleManager.getInstance().setLocale(this, Utils.getLangue(this))

        runOnUiThread {
            animationView.loop(true)
            animationView.playAnimation()
        }

        // Reader mode is enabled again each time the activity comes to the foreground, with the
        // same flags as in onCreate.
        nfcAdapter?.enableReaderMode(
            this, this,
            NfcAdapter.FLAG_READER_NFC_A
                    or NfcAdapter.FLAG_READER_SKIP_NDEF_CHECK,
            null
        )
    }

    override fun onTagDiscovered(tag: Tag?) {
        Timber.d("-> onTagDiscovered")
        // Once a card type is recorded, further taps are ignored; for example, a second tap after
        // CNIE_V2 was set returns here without touching the card.
        if (stepper.cnie != ParcoursCnie.NOT_INITIALISED)
            return
        runOnUiThread {
            findViewById<ProgressBar>(R.id.wait_cnie).visibility = View.VISIBLE
        }

        // IsoDep gives ISO 14443-4 access so raw APDUs can be exchanged with the card in isCNIEV1.
        val isoDep = IsoDep.get(tag)
        try {
            isoDep.connect()
        } catch (e: IOException) {
            // When connecting fails, the app's system settings page is opened in a new task;
            // execution then continues to the probe below.
            val intent = Intent(
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", packageName, null)
            )
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
        }

        // Check the card type
        try {
            // Any exception from the probe, such as an IOException from transceive or the "no
            // status" exception, lands in the catch below. In that case cnie stays
            // NOT_INITIALISED, so the next tap is probed again.
            val isCNIEV1 = isCNIEV1(isoDep)
            if (isCNIEV1) {
                imageCnie = R.drawable.cnie_v1_vide2
                stepper.cnie = ParcoursCnie.CNIE_V1
                // ONE_PIN is stored as true whenever a V1 card is detected; a V2 card leaves it
                // unchanged.
                Utils.spmSetBool(SharedPreferenceManager.ONE_PIN, true, this)
                // FIRST_IS_V1 is written only when either first-card flag is already true; with
                // both false, nothing is stored. The V2 branch below follows the same rule for
                // FIRST_IS_V2.
                if (
                    Utils.spmGetBool(SharedPreferenceManager.FIRST_IS_V1, false, this) ||
                    Utils.spmGetBool(SharedPreferenceManager.FIRST_IS_V2, false, this)
                )
                    Utils.spmSetBool(SharedPreferenceManager.FIRST_IS_V1, true, this)
            } else {
                imageCnie = R.drawable.cniev2_devant
                stepper.cnie = ParcoursCnie.CNIE_V2
                if (
                    Utils.spmGetBool(SharedPreferenceManager.FIRST_IS_V1, false, this) ||
                    Utils.spmGetBool(SharedPreferenceManager.FIRST_IS_V2, false, this)
                )
                    Utils.spmSetBool(SharedPreferenceManager.FIRST_IS_V2, true, this)
            }
        } catch (e: Exception) {
            Timber.d("read TypeCard ")
            e.message?.let { Timber.e(it) }
            runOnUiThread {
                afficheEcranError()
            }
            return
        }
        // The tutorial shows the waiting overlay, while other flows swap the animation and
        // instructions for the detected card's image and the end-of-detection title.
        runOnUiThread {
            findViewById<ProgressBar>(R.id.wait_cnie).visibility = View.INVISIBLE
            if (stepper.parcours == ParcoursType.TUTO) {
                Utils.showVisibles(
                    arrayOf<View>(
                        findViewById(R.id.layout_wait_cnie),
                        findViewById<ProgressBar>(R.id.wait_layout_cnie),
                    )
                )
            } else {
                Utils.showInvisibles(
                    arrayOf<View>(
                        findViewById(R.id.cnie_desc),
                        animationView, findViewById(R.id.cnie_consigne), findViewById(R.id.pass_tuto)
                    )
                )
                findViewById<ImageView>(R.id.img_cnie).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.img_cnie).setImageResource(imageCnie)
                findViewById<TextView>(R.id.cnie_title).text = getString(R.string.nfc_fin_desc)
            }
        }
        // The card is closed before routing; nothing in the coroutine below talks to the card
        // again.
        isoDep.close()

        // Everything below runs off the main thread; view and popup work is wrapped in
        // runOnUiThread.
        GlobalScope.launch(Dispatchers.IO) {
            // Reached with CNIE_V2, since the probe above set cnie to one of the two types.
            if (stepper.cnie != ParcoursCnie.CNIE_V1) {
                if (stepper.parcours == ParcoursType.AUTHENT) {
                    // The one-second pause keeps the detected-card screen visible before the next
                    // screen starts.
                    delay(1000)
                    val intent = stepper.goToNextStep(stepper, this@ChoixCNIEActivity)
                        .putExtra("FOR_ENROLLMENT_KEY", false)
                        .putExtra("stepper", stepper)
                    // Exactly one source extra is forwarded: the QR code content when present,
                    // otherwise the notification ASID. The string template turns a missing ASID
                    // extra into the text "null".
                    if (getIntent().getStringExtra("QRCODE_CONTENT_EXTRA_KEY") != null) {
                        intent!!.putExtra(
                            "QRCODE_CONTENT_EXTRA_KEY",
                            "${getIntent().getStringExtra("QRCODE_CONTENT_EXTRA_KEY")}"
                        )
                    } else {
                        intent!!.putExtra(
                            "ASID_NOTIF_EXTRA_KEY",
                            "${getIntent().getStringExtra("ASID_NOTIF_EXTRA_KEY")}"
                        )
                    }
                    // The presence check reads "data" as a Serializable, but the value is then
                    // forwarded as a String.
                    if (getIntent()?.getSerializableExtra("data") != null) {
                        intent!!.putExtra("data", getIntent().getStringExtra("data"))
                    }
                    startActivity(intent)
                    // Unlike the other routes, this AUTHENT route neither sets CLEAR_TOP nor
                    // finishes this activity.
                    return@launch
                } else {
                    delay(1000)
                    if (stepper.parcours == ParcoursType.CREATE_PIN) {
                        // When the user opted out of the PIN info screen, updateStep is applied
                        // first so that goToNextStep resolves the target from the updated step.
                        if (Utils.spmGetBool(SharedPreferenceManager.DONT_SHOW_INFO_PIN, false, this@ChoixCNIEActivity)) {
                            stepper.updateStep(stepper.parcours, stepper.cnie)
                        }
                    }
                    val intent = stepper.goToNextStep(stepper, this@ChoixCNIEActivity)
                    // Assigning flags replaces any flags goToNextStep may have set, leaving only
                    // CLEAR_TOP.
                    intent!!.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                    intent!!.putExtra("stepper", stepper as Serializable)
                    // FOR_ENROLLMENT_KEY is true only for INSCRIPTION, CHANGE_MDP and
                    // CHANGE_MAIL_TEL; every other non-AUTHENT parcours sends false.
                    if (stepper.parcours == ParcoursType.INSCRIPTION || stepper.parcours == ParcoursType.CHANGE_MDP || stepper.parcours == ParcoursType.CHANGE_MAIL_TEL) {
                        intent!!.putExtra("FOR_ENROLLMENT_KEY", true)
                    } else {
                        intent!!.putExtra("FOR_ENROLLMENT_KEY", false)
                    }
                    startActivity(intent)
                    finish()
                    return@launch
                }

            } else {
                // Reached with CNIE_V1. The popup's only active button returns to MainActivity
                // with the current stepper.
                if (!isCNIEV1Supported) {
                    runOnUiThread {
                        PopUpBuilder.popUp(
                            this@ChoixCNIEActivity,
                            R.string.Not_MAJ_CNIEV1,
                            R.string.Not_MAJ_CNIEV1_text,
                            R.string.vide,
                            R.string.back_home,
                            findViewById<ConstraintLayout>(R.id.layout_wait_cnie),
                            {},
                            {
                                val intent =
                                    Intent(this@ChoixCNIEActivity, MainActivity::class.java)
                                        .putExtra("stepper", stepper as Serializable)
                                startActivity(intent)
                                finish()
                            }
                        ).showPopup()
                    }
                    return@launch
                }
                // These three parcours are refused with a V1 card; the message text depends on
                // which one is running.
                if (stepper.parcours == ParcoursType.CREATE_PIN
                    || stepper.parcours == ParcoursType.CHANGE_PIN
                    || stepper.parcours == ParcoursType.CODE_OPERATION
                ) {
                    val errorStringRes = when (stepper.parcours) {
                        ParcoursType.CREATE_PIN -> R.string.not_CNIEV2_text_pin
                        ParcoursType.CODE_OPERATION -> R.string.not_CNIEV2_text_op
                        ParcoursType.CHANGE_PIN -> R.string.not_CNIEV2_text_pin2
                        else -> R.string.not_CNIEV2_text_else
                    }
                    runOnUiThread {
                        PopUpBuilder.popUp(
                            this@ChoixCNIEActivity,
                            R.string.indispo,
                            errorStringRes,
                            R.string.not_CNIEV2_button,
                            R.string.close,
                            findViewById<ConstraintLayout>(R.id.layout_wait_cnie),
                            {
                                // The positive button opens the URL stored under the key
                                // "nouvelle_carte_url" in the screen's WebView, while the negative
                                // one returns home.
                                Utils.openWebView(
                                    findViewById<WebView>(R.id.webview_cnie), this@ChoixCNIEActivity, "nouvelle_carte_url"
                                )
                            },
                            {
                                val intent = Intent(this@ChoixCNIEActivity, MainActivity::class.java)
                                    .putExtra("stepper", stepper as Serializable)
                                startActivity(intent)
                                finish()
                            }
                        ).showPopup()
                    }
                    return@launch
                }
                // V1 cards in any other non-AUTHENT parcours go straight to the next step after
                // the same one-second pause.
                if (stepper.parcours != ParcoursType.AUTHENT) {
                    delay(1000)
                    val intent = stepper.goToNextStep(stepper, this@ChoixCNIEActivity)
                    intent!!.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                    intent!!.putExtra("stepper", stepper as Serializable)
                    startActivity(intent)
                    finish()
                    return@launch
                }
                // AUTHENT
                if (getIntent()?.getSerializableExtra("data") != null) {
                    val data = "${getIntent().getStringExtra("data")}"
                    asid = Gson().fromJson(data, RespFromServer::class.java).asid.toString()
                }
                // The result list holds the response body at index 0 and the status code as a
                // string at index 1. A null asid, or a null return from the timeout wrapper, is
                // mapped to ["null", "0"] and handled like a failed call.
                val result = if (asid == null) {
                    listOf(null, "0")
                } else {
                    // 6000 is passed as the timeout argument of the wrapper around the
                    // beginAuthent request.
                    CoroutinesToServer.tryCatchWithTimeoutCoroutine(
                        ReqToServer.beginAuthent(
                            this@ChoixCNIEActivity.asid!!,
                            this@ChoixCNIEActivity,
                            this@ChoixCNIEActivity.getContentResolver()
                        ), 6000
                    ) ?: listOf(null, "0")
                }

                withContext(Dispatchers.IO) {
                    Timber.d("$result")
                    // Each branch either navigates or shows a popup whose button restarts this
                    // activity with the same stepper. "401" and "403" do nothing inside the when
                    // and fall through to the popup after it.
                    when (result[1]) {
                        "0" -> {
                            runOnUiThread {
                                PopUpBuilder.popUpError(this@ChoixCNIEActivity, R.string.err_0, findViewById<ConstraintLayout>(R.id.layout_wait_cnie), {
                                    startActivity(
                                        Intent(
                                            this@ChoixCNIEActivity,
                                            ChoixCNIEActivity::class.java
                                        ).putExtra("stepper", stepper as Serializable)
                                    )
                                    finish()

                                }
                                ).showPopup()
                            }
                            return@withContext
                        }
                        "200" -> {
                            // A body that Gson cannot parse becomes null and gets the same err_0
                            // popup as status "0".
                            resultReady = try {
                                Gson().fromJson(result[0], RespFromServer::class.java)
                            } catch (e: JsonParseException) {
                                null
                            }
                            if (resultReady == null) {
                                runOnUiThread {
                                    PopUpBuilder.popUpError(this@ChoixCNIEActivity, R.string.err_0, findViewById<ConstraintLayout>(R.id.layout_wait_cnie), {
                                        startActivity(
                                            Intent(
                                                this@ChoixCNIEActivity,
                                                ChoixCNIEActivity::class.java
                                            ).putExtra("stepper", stepper as Serializable)
                                        )
                                        finish()
                                    }
                                    ).showPopup()
                                }
                                return@withContext
                            }
                            delay(1000)
                            val intent = stepper.goToNextStep(stepper, this@ChoixCNIEActivity)
                            intent!!.putExtra("stepper", stepper as Serializable)
                            intent!!.putExtra("command", resultReady!!.command)
                            intent!!.putExtra("sessionid", resultReady!!.session_id)
                            intent!!.putExtra("nbfiles", resultReady!!.number_of_file as Serializable)
                            // A method_allowed value that is not Serializable is put as a null
                            // extra instead of failing the cast.
                            intent!!.putExtra("method", resultReady!!.method_allowed as? Serializable)
                            intent!!.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                            // The original "data" extra is forwarded as text, so the next step
                            // receives the same payload this screen got.
                            if (getIntent()?.getSerializableExtra("data") != null) {
                                intent!!.putExtra(
                                    "data",
                                    "${getIntent().getStringExtra("data")}"
                                )
                            }
                            startActivity(intent)
                            finish()
                            return@withContext
                        }
                        "500" -> {
                            runOnUiThread {
                                PopUpBuilder.popUpError(this@ChoixCNIEActivity, R.string.qrcode_expire, findViewById<ConstraintLayout>(R.id.layout_wait_cnie), {
                                    startActivity(
                                        Intent(
                                            this@ChoixCNIEActivity,
                                            ChoixCNIEActivity::class.java
                                        ).putExtra("stepper", stepper as Serializable)
                                    )
                                    finish()
                                }).showPopup()
                            }
                            return@withContext
                        }
                        "401", "403" -> {
                        }
                        else -> {
                            Timber.d(result[1])
                            runOnUiThread {
                                PopUpBuilder.popUpError(this@ChoixCNIEActivity, R.string.err_500, findViewById<ConstraintLayout>(R.id.layout_wait_cnie), {
                                    startActivity(
                                        Intent(
                                            this@ChoixCNIEActivity,
                                            ChoixCNIEActivity::class.java
                                        ).putExtra("stepper", stepper as Serializable)
                                    )
                                    finish()
                                }).showPopup()
                            }
                            return@withContext
                        }
                    }
                    // Only the "401" and "403" statuses reach this point.
                    runOnUiThread {
                        PopUpBuilder.popUpError(this@ChoixCNIEActivity, R.string.not_CNIEV2_text_else, findViewById<ConstraintLayout>(R.id.layout_wait_cnie), {
                            startActivity(
                                Intent(
                                    this@ChoixCNIEActivity,
                                    ChoixCNIEActivity::class.java
                                ).putExtra("stepper", stepper as Serializable)
                            )
                            finish()
                        }).showPopup()
                    }
                    return@withContext
                }
            }
        }
    }

    /**
     * Only request code 0 is handled, and only granted permissions are printed; denied ones
     * produce no output or reaction.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            0 -> if (grantResults.isNotEmpty()) {
                for (i in grantResults.indices) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        println(String.format("PermissionsRequest %s granted", permissions[i]))
                    }
                }
            }
        }
    }

    /**
     * Classifies the card as V1 when all three fixed select commands, sent in list order, return
     * the status "9000". The loop stops at the first other status and returns false, so two "9000"
     * replies followed by any other code means V2. An empty status aborts with an exception, which
     * the caller turns into the detection error screen.
     */
    @Throws(Exception::class)
    private fun isCNIEV1(isoDep: IsoDep): Boolean {
        Timber.d("isCNIEV1")
        val cmdAPDUs = listOf("00A40000023F00", "00A40000021001", "00A4000002F000")
        for (element in cmdAPDUs) {
            val response = isoDep.transceive(UtilsNFC.decodeHex(element))
            // responseStatus receives the hex form of the whole reply and returns the status text
            // compared below.
            val statusSw1 = UtilsNFC.responseStatus(UtilsNFC.toHex(response))
            Timber.d("status $statusSw1")
            when (statusSw1) {
                "" -> {
                    throw Exception("no status")
                }
                "9000" -> {
                }
                else -> {
                    Timber.d("status $statusSw1")
                    return false
                }
            }
        }
        return true
    }

    /**
     * With no manager or adapter, the no-NFC popup is shown. With NFC switched off, the disabled
     * popup's callback runs checkNFC again, so the check repeats until NFC is on or the user
     * leaves.
     */
    private fun checkNFC() {
        Timber.d("checkNFC")
        if (nfcManager == null || nfcAdapter == null)
            PopUpBuilder.noNFC(this, false).showPopup()
        else if (nfcAdapter?.isEnabled == false)
            PopUpBuilder.nfcDisabled(this) { checkNFC() }.showPopup()
    }

    /**
     * Shows the detection-failed instruction and removes the spinner; the card type stays unset,
     * so another tap can still be read.
     */
    private fun afficheEcranError() {
        Timber.d("afficheEcranError")
        findViewById<TextView>(R.id.cnie_consigne).text = getString(R.string.detection_echouee)
        findViewById<ProgressBar>(R.id.wait_cnie).visibility = View.GONE
        findViewById<TextView>(R.id.cnie_desc).visibility = View.INVISIBLE
        findViewById<TextView>(R.id.cnie_desc).visibility = View.VISIBLE
    }
}
