/*
 * Hosts a web capture flow in a WebView and answers commands from a smart card service by showing
 * face or document capture fragments and broadcasting their outcome to a fixed receiver. Startup
 * begins with the camera permission request; when it is granted, the flow either starts through
 * the base class or, for a retry intent, goes straight to the success handler, which configures
 * the WebView, binds the service, creates the licence and loads the page. Once bound, the service
 * is started with a result receiver whose commands add fragments. Fragment callbacks send the
 * broadcast, clear the back stack and restore the locale. PUK requests run on background
 * coroutines.
 */
package com.dramevik.portail_citoyen_android.activities

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.ResultReceiver
import android.provider.Settings
import android.util.Base64
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.gemalto.jp2.JP2Decoder
import com.google.android.material.snackbar.Snackbar
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.face.FaceDetection
import com.google.mlkit.vision.face.FaceDetector
import com.google.mlkit.vision.face.FaceDetectorOptions
import com.mivero.cardsdkandroid.AuthentSDKFactory
import com.dramevik.mw.iso.iso19794_5.ImageType
import com.dramevik.mw.passport.lds.DG2File
import com.dramevik.mw.service.SmartCardService
import com.dramevik.portail_citoyen_android.R
import com.dramevik.portail_citoyen_android.fragment.DocumentFragment
import com.dramevik.portail_citoyen_android.fragment.FaceFragment
import com.dramevik.portail_citoyen_android.fragment.IFragmentListener
import com.dramevik.portail_citoyen_android.lang.Constants
import com.dramevik.portail_citoyen_android.utils.ButtonPopup
import com.dramevik.portail_citoyen_android.utils.FirebaseUtils
import com.dramevik.portail_citoyen_android.utils.IdPlugWebViewClient
import com.dramevik.portail_citoyen_android.utils.LicenceManager
import com.dramevik.portail_citoyen_android.utils.OverOrchestrator
import com.dramevik.portail_citoyen_android.utils.ParcoursStepChecker
import com.dramevik.portail_citoyen_android.utils.ParcoursType
import com.dramevik.portail_citoyen_android.utils.PopUpBuilder
import com.dramevik.portail_citoyen_android.utils.SCCUtils
import com.dramevik.portail_citoyen_android.utils.Utils
import com.dramevik.portail_citoyen_android.utils.showSnackbar
import com.dramevik.portail_citoyen_android.views.PortailTopBar
import com.jalravik.mph_bio_sdk.android.sdk.BioSdk
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.liveness.FaceLivenessSecurityLevel
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.results.IImage
import com.jalravik.mph_bio_sdk.android.sdk.msc.error.BioCaptureHandlerError
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.math.BigInteger
import java.util.Locale
import java.util.concurrent.Future
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject
import timber.log.Timber

/**
 * Activity that implements face liveness detection using the biometric SDK
 */
class OrchestratorActivity : OverOrchestrator(), IFragmentListener {

    /**
     * Set only in onServiceConnected and cleared on disconnect or in onStop; onStop unbinds and
     * stops the service only while it is true.
     */
    private var mBound = false
    /**
     * Assigned in onCreate; loadContent, launchWebViewContent, onStop and onBackPressed all use
     * it, so they rely on onCreate having run.
     */
    private lateinit var mWebView: WebView

    /**
     * Maps a known server error code to a localized message; any other code, including null, falls
     * back to the generic error string. Example: "E_CARD_POLICY_MAXENROLLEDREACHED" yields the
     * maximum-users message.
     */
    fun afficheMessageCore(message: String?): String {
        Timber.d("afficheMessageCore")
        return when (message) {
            "E_ENROLL_WRONG_CITIZENID" -> getString(R.string.error_reading_card)
            "E_CARD_POLICY_MAXENROLLEDREACHED" -> getString(R.string.error_max_user_reached)
            "E_MOBILE_POLICY_MAXENROLLEDREACHED" -> getString(R.string.error_max_phone_reached)
            else -> getString(R.string.error_msg)
        }
    }

    // ----------------------------------------------------------------------------------------------------------------------------------
    //
    // Activity overrides
    //
    // ----------------------------------------------------------------------------------------------------------------------------------

    var tooManyPUKRequest = false
    /**
     * Read from the current intent on every access; it is false when the extra is absent.
     */
    val isForEnrollment get() = intent.getBooleanExtra("FOR_ENROLLMENT_KEY", false)
    /**
     * Set to true when the retry button restarts the flow and in onStartOrchestratorSuccess.
     */
    var webViewShouldBeHidden = false
    /**
     * While tooManyPUKRequest is set, the retry button resends the PUK request with this token; if
     * it is null, retry only shows the waiting state and disables the buttons.
     */
    var accessTokenRetryPUK:String? = null

    /**
     * @see Activity.onCreate
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Timber.d("onCreate")
        setContentView(R.layout.activity_scc)


        supportActionBar?.hide()

        // Both buttons are enabled on every creation because the PUK retry branch disables them.
        findViewById<Button>(R.id.retry_button).isEnabled = true
        findViewById<Button>(R.id.cancel_error_button).isEnabled = true

        // The stepper extra is optional; without it the default ParcoursStepChecker stays and no
        // push ID is requested.
        if (intent.getSerializableExtra("stepper") != null) {
            stepper = intent.getSerializableExtra("stepper") as ParcoursStepChecker
            createPushID()
        }

        // The stepper picks the title resource from its parcours name, and the NFC top title is
        // passed as that string's format argument.
        findViewById<PortailTopBar>(R.id.topbar).findViewById<TextView>(R.id.top_bar_title).text = getString(stepper.getTitle(stepper.parcours.toString()), getString(R.string.nfc_top_title))

        findViewById<Button>(R.id.retry_button).setOnClickListener {
            // PUK mode: show the waiting text, hide the error descriptions, resend the request
            // with killLastRequest set to true, and disable both buttons while the request is
            // pending.
            if(tooManyPUKRequest){
                findViewById<ProgressBar>(R.id.wait_transaction).visibility = View.VISIBLE
                findViewById<TextView>(R.id.text_transaction).visibility = View.VISIBLE
                findViewById<TextView>(R.id.text_transaction).text = getString(R.string.new_demande)
                Utils.showGones(findViewById<TextView>(R.id.desc_error), findViewById<TextView>(R.id.desc_cancel))

                accessTokenRetryPUK?.let { requestPuk(it, true) }
                findViewById<Button>(R.id.retry_button).isEnabled  = false
                findViewById<Button>(R.id.cancel_error_button).isEnabled  = false
            } else {
                // Otherwise the whole orchestrator start is repeated with the waiting indicator
                // visible; both error callbacks hide it again.
                webViewShouldBeHidden = true
                findViewById<ProgressBar>(R.id.wait_transaction).visibility = View.VISIBLE
                findViewById<TextView>(R.id.text_transaction).visibility = View.VISIBLE
                startOrhestrator()
            }
        }

        findViewById<Button>(R.id.cancel_error_button).setOnClickListener {
            // If the stored flag says another app launched this flow, the whole task is finished.
            // Otherwise the user returns to MainActivity, with activities above it cleared and the
            // stepper passed back.
            if (Utils.spmGetBool("LAUNCHED_BY_INTENT_KEY", false, applicationContext)) {
                finishAffinity()
            }
            else {
                val intent = Intent(applicationContext, MainActivity::class.java)
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                intent.putExtra("stepper", stepper)
                startActivity(intent)
                finish()
            }

        }
        // Kept hidden from the start; startErrorScreen hides it again when an error is shown.
        mWebView = findViewById<WebView>(ma.gov.dgsn.eid.R.id.webView)
        mWebView.visibility = View.GONE


        BioSdk.disableAnalytics()

        // The permission result drives the rest of startup: requestPermissionLauncher starts the
        // orchestrator on grant and shows guidance on denial.
        requestPermissionLauncher.launch(Manifest.permission.CAMERA)

    }

    /**
     * Filled asynchronously by createPushID; it stays null until a token arrives and keeps its old
     * value when generation fails.
     */
    var pushID: String? = null
    var pid: String? = null
    /**
     * Set only on the CREATE_PIN success path, to the Base64 JPEG of the cropped face.
     */
    var photoReco: String? = null

    /**
     * Replaced in onCreate when the intent carries a stepper; its parcours decides whether
     * onSuccessEvent runs face detection.
     */
    var stepper = ParcoursStepChecker()

    /**
     * Called after the orchestrator starts, or directly with an empty array on a retry intent.
     * loadContent and launchWebViewContent both post coroutines to the main dispatcher,
     * loadContent first, and the URL loaded by the second is the SCC_URL that getSettings sets in
     * the first.
     */
    override fun onStartOrchestratorSuccess(afs: Array<out String>) {
        Timber.d("onSuccess")

        // init loader
        loadContent()

        // Binding leads to onServiceConnected, which then starts the service with the result
        // receiver.
        bindService()
        // Uses the endpoint, profile ID and API key fields that getSettings fills.
        makeLicenceManager(applicationContext)
        webViewShouldBeHidden = true
        // verification de permission
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
            // This request's result goes to onRequestPermissionsResult with request code 1, not to
            // requestPermissionLauncher.
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), 1)

        launchWebViewContent()
    }

    /**
     * With a message, the error view shows the not_CNIEV2 title and that message. Otherwise the
     * exception text is only logged by startErrorScreen and the default error texts stay. Views
     * are changed on the main dispatcher because the callback thread is not fixed here.
     */
    override fun onStartOrchestratorError(e: Throwable, message: String?) {
        Timber.d("onError ${e.localizedMessage} $message")
        GlobalScope.launch(Dispatchers.Main) {
            Utils.showGones(findViewById<ProgressBar>(R.id.wait_transaction), findViewById<TextView>(R.id.text_transaction))
            if (message != null) {
                startErrorScreen(null, getString(R.string.not_CNIEV2_title), message)
            } else
                startErrorScreen(e.localizedMessage, "", "")
        }
    }

    /**
     * Same handling as the overload above, without a custom message.
     */
    override fun onStartOrchestratorError(e: Throwable) {
        Timber.d("onError ${e.localizedMessage}")
        GlobalScope.launch(Dispatchers.Main) {
            Utils.showGones(findViewById<ProgressBar>(R.id.wait_transaction), findViewById<TextView>(R.id.text_transaction))
            startErrorScreen(e.localizedMessage, "", "")
        }
    }

    /**
     * @see Activity.onStop
     */
    override fun onStop() {
        // The service is unbound and stopped only if the connection was established; the back
        // stack is then cleared, which removes any capture fragment, and page loading stops.
        if (mBound) {
            unbindService(mConnection)
            mBound = false
            stopService(Intent(this, SmartCardService::class.java))
        }
        clearBackStack()

        // stop loading
        mWebView.stopLoading()
        super.onStop()
    }

    /**
     * @see Activity.onBackPressed
     */
    override fun onBackPressed() {
        // Back only moves through web history; with no history the press is consumed and the
        // activity stays open, since super is not called.
        if (mWebView.canGoBack()) {
            mWebView.goBack()
        }
    }

    /**
     * On token failure, a popup offers Retry, which calls this method again, or Cancel, which does
     * nothing.
     */
    fun createPushID() {
        Timber.d("createPushID")
        var idGeneration = FirebaseUtils()
        idGeneration.generateToken(this) { token ->
            if (token.isSuccess) {
                val dvsToken = token.getOrNull()
                Timber.d("Enroll Token Succeed")
                pushID = dvsToken
            }
            token.exceptionOrNull()?.let { iThrowable ->
                Timber.e(iThrowable, "Error Generating token")
                val popUpBuilder = PopUpBuilder(
                    getString(R.string.error_msg_title),
                    getString(R.string.error_msg_detail),
                    ButtonPopup(R.string.recommencer, { createPushID() }),
                    ButtonPopup(R.string.annuler, {}),
                )
                popUpBuilder.buildBasePopup(this).showPopup()
            }
        }
    }

    /**
     * This and the following PUK methods each start an IO coroutine and call a work extension on a
     * locally declared null Future, passing this activity in.
     */
    fun confirmOC() {
        Timber.d("confirmOC")

        var futureUserEnrolled: Future<JSONObject>? = null
        GlobalScope.launch(Dispatchers.IO) {
            futureUserEnrolled.confirmOCWork(this@OrchestratorActivity)
        }
    }

    fun createRequestPuk() {
        Timber.d("createRequestPuk")

        var futurePUK: Future<JSONObject>? = null
        GlobalScope.launch(Dispatchers.IO) {
            futurePUK.createRequestPukWork(this@OrchestratorActivity)
        }
    }

    /**
     * Stored request numbers are read as one comma-separated string and split into a list before
     * the IO work starts.
     */
    fun getPuk(accessToken: String) {
        Timber.d("getPuk")
        val requestNumber = Utils.spmGetString("", "", applicationContext).split(",")
        Timber.d("requestNumber " + requestNumber)
        var futurePUKGet: Future<JSONObject>? = null
        GlobalScope.launch(Dispatchers.IO) {
            futurePUKGet.getPukWork(requestNumber, accessToken, this@OrchestratorActivity)
        }
    }

    /**
     * killLastRequest is passed through unchanged; the retry button passes true.
     */
    fun requestPuk(access_token: String, killLastRequest: Boolean) {
        Timber.d("requestPuk")
        var futurePUKRequest: Future<JSONObject>? = null
        GlobalScope.launch(Dispatchers.IO) {
            futurePUKRequest.requestPukWork(this@OrchestratorActivity, access_token, killLastRequest)
        }
    }

    /**
     * Reads the request numbers the same way getPuk does.
     */
    fun deletePuk() {
        Timber.d("deletePuk")
        val requestNumber = Utils.spmGetString("", "", applicationContext).split(",")
        GlobalScope.launch(Dispatchers.IO) {
            deletePukWork(requestNumber, this@OrchestratorActivity)
        }
    }

    // ----------------------------------------------------------------------------------------------------------------------------------
    //
    // Event management
    //
    // ----------------------------------------------------------------------------------------------------------------------------------

    /**
     * @see IFragmentListener.onSuccessEvent
     */
    override fun onSuccessEvent(iTag: String, iResult: Bundle, image: IImage) {
        Timber.tag(TAG).d("onResultEvent")
        val broadcastIntent = Intent()

        // An explicit component makes the broadcast go only to that receiver class in this app's
        // package.
        broadcastIntent.component = ComponentName(this@OrchestratorActivity, "com.dramevik.mw.service.server.BroadcastMsgReceiver")

        // Only the CREATE_PIN path runs face detection on the captured image. In that path the
        // success broadcast is sent only if exactly one face is found; otherwise an error is reported.
        if (stepper.parcours == ParcoursType.CREATE_PIN) {
            // The captured image is encoded as JPEG at full quality and decoded back into a
            // Bitmap, which ML Kit receives with rotation 0.
            val imageBytes =  image.toJPEG(1.0f)
            val bitmapImage = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size)
            val output = ByteArrayOutputStream()
            val inputImage =
                InputImage.fromBitmap(bitmapImage, 0)

            // Accurate mode favours detection quality over speed; a new detector client is created
            // for every event.
            val highAccuracyOpts = FaceDetectorOptions.Builder()
                .setPerformanceMode(FaceDetectorOptions.PERFORMANCE_MODE_ACCURATE).build()
            val detector: FaceDetector = FaceDetection.getClient(highAccuracyOpts)
            // Both listeners run asynchronously, so on this path the method returns before any
            // broadcast is sent.
            val result = detector.process(inputImage).addOnFailureListener { e ->
                Timber.e(e, "Face detection failed")
                onErrorEvent(iTag, Bundle())
            }.addOnSuccessListener { faces ->
                if (faces.size != 1) {
                    Timber.d("Incorrect number of faces :%s", faces.size)
                    onErrorEvent(iTag, Bundle())
                } else {
                    val face = faces[0]
                    // The crop is made with a 0.25 margin around the detected face, and the full
                    // bitmap is passed to the rescale step as reference.
                    val croppedBitmap = Utils.CropPhotoWithMargin(0.25, bitmapImage, face)
                    val rescaledPhotoWithMargin = Utils.RescalePhoto(croppedBitmap, bitmapImage)
                    rescaledPhotoWithMargin.bitmapPhoto
                        .compress(Bitmap.CompressFormat.JPEG, 100, output)
                    val byteArray = output.toByteArray()
                    // JPEG quality 100 is Base64-encoded with line breaks removed, so photoReco is
                    // one continuous string.
                    photoReco = Base64.encodeToString(byteArray, Base64.DEFAULT).replace("\n", "")

                    broadcastIntent.putExtra("success", true)
                    broadcastIntent.putExtra("data", iResult.getString("result", ""))

                    // The broadcast action follows the fragment tag; an unknown tag is only logged
                    // and nothing is sent, but the back stack is still cleared.
                    when (iTag) {
                        "DocumentFragmentTag" -> sendBroadcast(broadcastIntent.setAction("android.intent.action.MRZ_CAPTURE"))
                        "FaceFragmentTag" -> sendBroadcast(broadcastIntent.setAction("android.intent.action.FACE_AUTHENTICATE"))
                        else -> Timber.tag(TAG).d("Invalid state: fragment tag \" $iTag \" is not supported")
                    }

                    // On this path, clearing and locale restore happen only once exactly one face
                    // is found; otherwise onErrorEvent does them.
                    clearBackStack()
                    updateAppResourceLocale(mDefaultLocale)
                }
            }

        } else {
            // Paths other than CREATE_PIN report success at once with the fragment's result
            // string, or an empty string when it is absent.
            broadcastIntent.putExtra("success", true)
            broadcastIntent.putExtra("data", iResult.getString("result", ""))

            when (iTag) {
                "DocumentFragmentTag" -> sendBroadcast(broadcastIntent.setAction("android.intent.action.MRZ_CAPTURE"))
                "FaceFragmentTag" -> sendBroadcast(broadcastIntent.setAction("android.intent.action.FACE_AUTHENTICATE"))
                else -> Timber.tag(TAG).d("Invalid state: fragment tag \" $iTag \" is not supported")
            }

            clearBackStack()
            updateAppResourceLocale(mDefaultLocale)
        }

    }

    /**
     * @see IFragmentListener.onSuccessEvent
     */
    override fun onSuccessEvent(iTag: String, iResult: Bundle) {
        Timber.tag(TAG).d("onResultEvent")
        val broadcastIntent = Intent()

        broadcastIntent.component = ComponentName(this@OrchestratorActivity, "com.dramevik.mw.service.server.BroadcastMsgReceiver")


        // Same broadcast as the non-CREATE_PIN branch above, for fragments that return no image.
        broadcastIntent.putExtra("success", true)
        broadcastIntent.putExtra("data", iResult.getString("result", ""))

        when (iTag) {
            "DocumentFragmentTag" -> sendBroadcast(broadcastIntent.setAction("android.intent.action.MRZ_CAPTURE"))
            "FaceFragmentTag" -> sendBroadcast(broadcastIntent.setAction("android.intent.action.FACE_AUTHENTICATE"))
            else -> Timber.tag(TAG).d("Invalid state: fragment tag \" $iTag \" is not supported")
        }

        clearBackStack()
        updateAppResourceLocale(mDefaultLocale)

    }



    /**
     * @see IFragmentListener.onErrorEvent
     */
    override fun onErrorEvent(iTag: String, iError: Bundle) {
        Timber.tag(TAG).d("onErrorEvent")
        val broadcastIntent = Intent()

        broadcastIntent.component = ComponentName(this@OrchestratorActivity, "com.dramevik.mw.service.server.BroadcastMsgReceiver")


        broadcastIntent.putExtra("success", false)
        // An error code is sent with success false; a missing errorCode falls back to UNKNOWN's
        // value, so face detection failures, which pass an empty bundle, report UNKNOWN.
        broadcastIntent.putExtra("code", iError.getInt("errorCode", BioCaptureHandlerError.UNKNOWN.mscValue))

        when (iTag) {
            "DocumentFragmentTag" -> sendBroadcast(broadcastIntent.setAction("android.intent.action.MRZ_CAPTURE"))
            "FaceFragmentTag" -> sendBroadcast(broadcastIntent.setAction("android.intent.action.FACE_AUTHENTICATE"))
            else -> Timber.tag(TAG).d("Invalid state: fragment tag \" $iTag \" is not supported")
        }

        // Removes the capture fragment and restores the locale that was saved when the face
        // fragment was shown.
        clearBackStack()
        updateAppResourceLocale(mDefaultLocale)
    }

    // ----------------------------------------------------------------------------------------------------------------------------------
    //
    // Service management
    //
    // ----------------------------------------------------------------------------------------------------------------------------------

    /**
     * Bind to the service
     */
    private fun bindService() {
        Timber.d("bindService")
        val lIntent: Intent = Intent(this@OrchestratorActivity, SmartCardService::class.java)
        // BIND_AUTO_CREATE creates the service if it is not running; onStop undoes the binding.
        bindService(lIntent, mConnection, BIND_AUTO_CREATE)
    }

    /**
     * Defines callbacks for service binding, passed to bindService
     */
    private val mConnection = object : ServiceConnection {
        /**
         * @see ServiceConnection.onServiceConnected
         */
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            Timber.d("onServiceConnected")

            // The cast throws unless the binder is the service's in-process LocalBinder.
            val binder: SmartCardService.LocalBinder = service as SmartCardService.LocalBinder
            binder.service.attach(this@OrchestratorActivity)

            mBound = true

            // start the smart card service
            val lIntent = Intent(this@OrchestratorActivity, SmartCardService::class.java)
            // With a null handler, onReceiveResult may run on any thread.
            lIntent.putExtra("receiver", MyResultReceiver(null))
            // The service gets the sleep time in milliseconds: with CAPTURE_TIMEOUT_SEC at 30,
            // this is 30000.
            lIntent.putExtra("sleepTime", 1000 * CAPTURE_TIMEOUT_SEC)
            startService(lIntent)
        }

        /**
         * @see ServiceConnection.onServiceDisconnected
         */
        override fun onServiceDisconnected(arg0: ComponentName) {
            Timber.d("onServiceDisconnected")
            mBound = false
        }
    }

    /**
     * Result receiver.<br></br>
     * Will be used to communicate from the service to the activity.
     */
    private inner class MyResultReceiver internal constructor(handler: Handler?) : ResultReceiver(handler) {
        private val tag = "MyResultReceiver"
        override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
            super.onReceiveResult(resultCode, resultData)
            Timber.tag(tag).d("onReceiveResult")
            // Any result code other than RESULT_OK finishes the activity; RESULT_OK with a null
            // bundle is only logged.
            if (resultCode == Activity.RESULT_OK) {
                if (null != resultData) {
                    val data: String = resultData.getString("command", "")
                    val liveness: String = resultData.getString("data", "")
                    val locale: String = resultData.getString("locale", "")
                    // Capture timeout passed to either fragment; it is 30 when the service omits
                    // it.
                    val cmax: Long = resultData.getLong("timeout", 30)
                    // FACE_AUTHENTICATE builds reference images and shows the face fragment,
                    // MRZ_CAPTURE shows the document fragment, and any other command is ignored.
                    if (data == "FACE_AUTHENTICATE") {
                        // send intent launching by service
                        val broadcastIntent = Intent("android.intent.action.FACE_AUTHENTICATE")
                        broadcastIntent.component = ComponentName(this@OrchestratorActivity, "com.dramevik.mw.service.server.BroadcastMsgReceiver")
                        broadcastIntent.putExtra("success", false)

                        // passive defaults to true and selects the FaceFragment factory that takes
                        // no point count.
                        val passive: Boolean = resultData.getBoolean("passive", true)
                        var threshold: Long = resultData.getLong("threshold", Constants.FACE_AUTH_THRESHOLD)
                        // Zero counts as unset: a threshold of 0 becomes FACE_AUTH_THRESHOLD, and
                        // a cr2dpointnb of 0 becomes CR2D_POINTS in the same way below.
                        if (threshold == 0L) threshold = Constants.FACE_AUTH_THRESHOLD
                        var cr2dpointnb: Int = resultData.getInt("cr2dpointnb", Constants.CR2D_POINTS)
                        if (cr2dpointnb == 0) cr2dpointnb = Constants.CR2D_POINTS
                        // data must carry the DG2 content as a hex string; an empty one is
                        // reported as MSC_ERR_INIT.
                        if (liveness.isEmpty()) {
                            Timber.tag(tag).e("Invalid input: data is empty")
                            broadcastIntent.putExtra("code", BioCaptureHandlerError.MSC_ERR_INIT.mscValue)
                            sendBroadcast(broadcastIntent)
                            return
                        }
                        val bitmapList = ArrayList<Bitmap>()
                        run {
                            try {
                                // The hex string is parsed as a base-16 number, and its byte array
                                // is read as a DG2 file.
                                val dg2File =
                                    DG2File(ByteArrayInputStream(BigInteger(liveness, 16).toByteArray()))
                                // Every image of every face info is decoded. JPEG 2000 data goes
                                // through JP2Decoder and other formats through BitmapFactory;
                                // images that decode to null are skipped.
                                for (biometricHeaderTemplate in dg2File.getFaceInfos()) {
                                    for (i in 0 until biometricHeaderTemplate.getData().getCountImage()) {
                                        // if JPEG2000
                                        if (biometricHeaderTemplate.getData().getImageType(i) == ImageType.JPEG2000) {
                                            val bitmap: Bitmap? =
                                                JP2Decoder(biometricHeaderTemplate.getData().getImageData(i))
                                                    .decode()
                                            if (bitmap != null) bitmapList.add(bitmap)
                                        }

                                        // for JPEG and other image formats
                                        else {
                                            val bitmap: Bitmap? = BitmapFactory.decodeByteArray(
                                                biometricHeaderTemplate.getData().getImageData(i), 0,
                                                biometricHeaderTemplate.getData().getImageData(i).size
                                            )
                                            if (bitmap != null) bitmapList.add(bitmap)
                                        }
                                    }
                                }
                            } catch (e: IOException) {
                                Timber.tag(tag).e(e, "An exception occurred")
                                broadcastIntent.putExtra("code", BioCaptureHandlerError.MSC_ERR_INIT.mscValue)
                                sendBroadcast(broadcastIntent)
                                return
                            }
                        }
                        // The list is also empty when the DG2 holds images but none of them
                        // decodes, which is reported as MSC_ERR_INIT.
                        if (bitmapList.isEmpty()) // IN CASE WE FAILED TO CONVERT LIVENESS DATA TO A LIST OF BITMAPS
                        {
                            Timber.tag(tag).e("Data conversion failed")
                            broadcastIntent.putExtra("code", BioCaptureHandlerError.MSC_ERR_INIT.mscValue)
                            sendBroadcast(broadcastIntent)
                            return
                        }
                        // Switches the app locale to the one the service requests and keeps the
                        // previous locale in mDefaultLocale, so the event handlers can switch
                        // back.
                        mDefaultLocale = updateAppResourceLocale(SCCUtils.toLocale(locale))
                        // The fragment is added on top and pushed on the back stack under its tag;
                        // clearBackStack later pops it, and the event handlers use the tag to
                        // choose the broadcast action.
                        supportFragmentManager.beginTransaction()
                            .add(
                                R.id.fragment_container_id,
                                if (passive) FaceFragment.newInstance(cmax, threshold, bitmapList, false)
                                else FaceFragment.newInstance(cmax, threshold, bitmapList, cr2dpointnb, false),
                                "FaceFragmentTag"
                            )
                            .addToBackStack("FaceFragmentTag")
                            .commit()
                    } else if (data == "MRZ_CAPTURE") {
                        supportFragmentManager.beginTransaction()
                            .add(
                                R.id.fragment_container_id,
                                DocumentFragment.newInstance(cmax),
                                "DocumentFragmentTag"
                            )
                            .addToBackStack("DocumentFragmentTag")
                            .commit()
                    }
                } else {
                    Timber.tag(tag).e("Null input")
                }
            } else {
                // in case of an error with the service launch
                Timber.tag(tag).e("Smart Card service returns an error $resultCode")
                finish()
                return
            }
        }
    }


    private fun loadContent() {
        Timber.d("loadContent")
        GlobalScope.launch(Dispatchers.Main) {
            // Also fills SCC_URL and the licence fields that launchWebViewContent and
            // makeLicenceManager read.
            getSettings()

            // Cookies are accepted, including third-party cookies for this web view.
            CookieManager.getInstance().setAcceptCookie(true)
            val cookieManager = CookieManager.getInstance()

            cookieManager.setAcceptThirdPartyCookies(mWebView, true)

            // The client maps the configured complete path to the parcours' next screen, the error
            // and cancel paths to the error screen, and a loaded page to showing the web view.
            // getSettings must therefore run before it, as it does on this coroutine.
            mWebView.webViewClient = IdPlugWebViewClient(
                COMPLETE_PATH, ERROR_PATH, CANCEL_PATH, LoadContentCompletion(this@OrchestratorActivity), { error -> startErrorScreen(error.toString(), "", "") }, LoadContentShowWebView(this@OrchestratorActivity)
            )

            mWebView.webChromeClient = WebChromeClient()

            // Long presses are consumed and haptic feedback is turned off, so no long-press
            // selection or menu appears.
            mWebView.setOnLongClickListener { true }

            mWebView.isHapticFeedbackEnabled = false
            mWebView.isLongClickable = false
            mWebView.isScrollContainer = false
            val settings = mWebView.settings
            settings.builtInZoomControls = false
            // With LOAD_NO_CACHE, every load is fetched from the network.
            settings.cacheMode = WebSettings.LOAD_NO_CACHE
            settings.javaScriptEnabled = true
            // Removing the "; wv" token leaves a user agent without the WebView marker.
            settings.userAgentString = settings.userAgentString.replace("; wv", "")

            mWebView.isEnabled = true
        }
    }

    /**
     * Builds the licence settings from the values getSettings stored and hands them to the shared
     * LicenceManager instance.
     */
    private fun makeLicenceManager(iContext: Context) {
        Timber.d("makeLicenceManager")
        val licenceManager = LicenceManager.getInstance(iContext)
        val licenceSettingsMap =
            mapOf("URL_LICENCE_KEY" to LKMS_ENDPOINT, "PROFIL_ID_KEY" to profilID, "API_KEY_KEY" to apiKey)
        licenceManager.createLicence(licenceSettingsMap)
    }

    /**
     * Hides any earlier error view, then loads SCC_URL with a lang parameter built from
     * Utils.getLangue and joined with "&".
     */
    private fun launchWebViewContent() {
        GlobalScope.launch(Dispatchers.Main) {
            findViewById<ConstraintLayout>(R.id.errorView).visibility = View.GONE
            mWebView.loadUrl("${SCC_URL}&lang=" + Utils.getLangue(this@OrchestratorActivity))
        }
    }

    /**
     * Licence values come from the bundled config_v4.json asset; the URL, paths and liveness
     * options come from the authentication SDK's SCC config. LOW, MEDIUM and HIGH map to the
     * same-named level, VERY_HIGH maps to HIGH, and any other value throws. Each accepted level
     * also stores the configured threshold in AUTH_THRESHOLD. Only a JSONException is rewrapped;
     * other exceptions pass through unchanged.
     */
    private fun getSettings() {
        try {
            Timber.d("getSettings")
            LKMS_ENDPOINT = Utils.getFieldFromAssetJSONFile(applicationContext, "config_v4.json", "scc_endpoint")
            profilID = Utils.getFieldFromAssetJSONFile(applicationContext, "config_v4.json", "scc_profile_id")
            apiKey = Utils.getFieldFromAssetJSONFile(applicationContext, "config_v4.json", "scc_api_key")


            val mSccConfig = AuthentSDKFactory.getAuthentSDK().getSccConfig()
            SCC_URL= mSccConfig.sccUrl
            Timber.d("SCC_URL : " + SCC_URL)
            COMPLETE_PATH = mSccConfig.sccPathComplete
            ERROR_PATH = mSccConfig.sccPathError
            CANCEL_PATH = mSccConfig.sccPathCancel
            when (mSccConfig.sccCaptureOptions.livenessSecurity) {
                "LOW" -> {
                    FACE_LIVENESS_SECURITY_LEVEL= FaceLivenessSecurityLevel.LOW
                    AUTH_THRESHOLD= mSccConfig.sccCaptureOptions.threshold.toLong()
                }
                "MEDIUM" -> {
                    FACE_LIVENESS_SECURITY_LEVEL= FaceLivenessSecurityLevel.MEDIUM
                    AUTH_THRESHOLD= mSccConfig.sccCaptureOptions.threshold.toLong()
                }
                "HIGH" -> {
                    FACE_LIVENESS_SECURITY_LEVEL= FaceLivenessSecurityLevel.HIGH
                    AUTH_THRESHOLD= mSccConfig.sccCaptureOptions.threshold.toLong()
                }
                "VERY_HIGH" -> {
                    FACE_LIVENESS_SECURITY_LEVEL= FaceLivenessSecurityLevel.HIGH
                    AUTH_THRESHOLD= mSccConfig.sccCaptureOptions.threshold.toLong()
                }
                else -> throw Exception("BioFace: Invalid liveness security setup option")
            }


        } catch (e: JSONException) {
            throw Exception("Error while parsing BioFace JSON setup options: " + e.message)
        }
    }

    /**
     * msg is only logged. The custom texts replace the default error descriptions only when both
     * are non-empty. The work runs on the UI thread, so background callbacks can call this method.
     */
    fun startErrorScreen(msg: String?, error: String, error_desc: String) {
        Timber.e(msg)

        runOnUiThread {

            if (error != "" && error_desc != "") {
                findViewById<TextView>(R.id.desc_error).text = error
                findViewById<TextView>(R.id.desc_cancel).text = error_desc
            }
            // Hides the waiting indicator, the waiting text and the web view before showing the
            // error panel.
            Utils.showGones(findViewById<ProgressBar>(R.id.wait_transaction), findViewById<TextView>(R.id.text_transaction), findViewById<WebView>(R.id.webView))
            findViewById<ConstraintLayout>(R.id.errorView).visibility = View.VISIBLE
        }

    }


    /**
     * Locale to restore after a capture; each time the face fragment is shown, it is replaced with
     * the app locale in effect just before.
     */
    var mDefaultLocale: Locale = Locale.getDefault()

    /**
     * Clear all items on the back stack
     */
    @Synchronized
    private fun clearBackStack() {
        Timber.tag(TAG).d("clearBackStack")
        val lFragmentManager = supportFragmentManager
        // The count is read once, and one pop is queued per entry; popBackStack is asynchronous,
        // so the pops run later on the main thread.
        val lFragmentManagerBackStackEntryCount = lFragmentManager.backStackEntryCount
        for (i in 0 until lFragmentManagerBackStackEntryCount) {
            lFragmentManager.popBackStack()
        }
    }

    /**
     * @param iLocale iLocale
     * @return previous locale
     */
    @Synchronized
    private fun updateAppResourceLocale(iLocale: Locale): Locale {
        Timber.tag(TAG).d("updateAppLocale(iLocale=$iLocale)")

        // Reads the current locale through the locale list from API 24 onward and through the
        // older field before that.
        val ret: Locale = if (Build.VERSION_CODES.N <= Build.VERSION.SDK_INT) {
            resources.configuration.locales[0]
        } else {
            resources.configuration.locale
        }

        // When the requested locale is already active, nothing changes. Otherwise the previous
        // locale is still returned: switching from fr to ar returns fr, which the caller stores in
        // order to switch back.
        if (iLocale == ret) return ret

        val config = Configuration(resources.configuration)
        config.setLocale(iLocale)
        resources.updateConfiguration(config, resources.displayMetrics)
        return ret
    }

    /**
     * on pause
     */
    override fun onPause() {
        Timber.tag(TAG).d("onPause: ")
        val broadcastIntent = Intent()
        broadcastIntent.component = ComponentName(this@OrchestratorActivity, "com.dramevik.mw.service.server.BroadcastMsgReceiver")
        broadcastIntent.putExtra("code", BioCaptureHandlerError.NOT_EXECUTED.mscValue)
        broadcastIntent.putExtra("success", false)

        super.onPause()
    }

    override fun onDestroy() {
        Timber.tag(TAG).d("onDestroy: ")
        super.onDestroy()
    }

    /**
     * Registered when the activity is constructed, as the activity result API requires
     * registration before the activity is started.
     */
    val requestPermissionLauncher: ActivityResultLauncher<String> =
    registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { isGranted: Boolean ->
        if (isGranted) {
            Timber.d("Permission: Granted")
            // A retry intent skips the base-class start and calls the success handler directly
            // with an empty array.
            if (!intent.getBooleanExtra(RETRY_EXTRA_KEY, false))
                super.startOrhestrator()
            else
                onStartOrchestratorSuccess(arrayOf())
        } else {
            Timber.d("Permission: Denied")
            val view = findViewById<View>(R.id.scc_layout)
            onClickRequestPermission(view)
        }
    }

    /**
     * Guidance depends on the permission state. If already granted, the snackbar action opens app
     * settings. If a rationale should be shown, the action asks again. Otherwise, the action opens
     * a camera-disabled popup whose button leads to app settings.
     */
    private fun onClickRequestPermission(view: View) {
        when {
            ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED -> {
                Timber.d("Permission 1")
                view.showSnackbar(
                    getString(R.string.perm_app),
                    Snackbar.LENGTH_INDEFINITE,
                    getString(R.string.go_to_settings)
                ) {
                    it.context.startActivity(
                        Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", it.context.packageName, null))
                    )
                }
            }

            ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA) -> {
                Timber.d("Permission 2")
                view.showSnackbar(
                    getString(R.string.perm_app),
                    Snackbar.LENGTH_INDEFINITE,
                    getString(R.string.go_to_settings)
                ) {
                    requestPermissionLauncher.launch(Manifest.permission.CAMERA)
                }
            }

            else -> {
                Timber.d("Permission 3")
                view.showSnackbar(
                    getString(R.string.perm_app),
                    Snackbar.LENGTH_INDEFINITE,
                    getString(R.string.go_to_settings)
                ) {
                    PopUpBuilder.cameraDisabled(
                        this@OrchestratorActivity,
                        {
                            startActivity(
                                Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null))
                            )
                        }
                    ).showPopup()
                }
            }
        }
    }

    /**
     * Shared by all instances for the life of the process; each run of getSettings overwrites the
     * endpoint, path and liveness fields.
     */
    companion object {
        private const val TAG = "SCCActivity"
        const val RETRY_EXTRA_KEY = "RETRY_EXTRA_KEY"

        private var LKMS_ENDPOINT: String = ""
        private var SCC_URL: String = ""
        private var COMPLETE_PATH: String = ""
        private var ERROR_PATH: String = ""
        private var CANCEL_PATH: String = ""

        /**
         * VERY_HIGH only until getSettings runs, since that method never assigns this value.
         */
        private var FACE_LIVENESS_SECURITY_LEVEL= FaceLivenessSecurityLevel.VERY_HIGH

        /**
         * In seconds; it is multiplied by 1000 for the service sleep time.
         */
        private var CAPTURE_TIMEOUT_SEC : Long = 30
        /**
         * getSettings replaces it with the configured threshold for every accepted liveness level.
         */
        private var AUTH_THRESHOLD : Long = 3000

        private const val LICENSE_TIMEOUT : Long = 500
    }

    /**
     * These two fields are set by getSettings from the asset file and read by makeLicenceManager.
     */
    private var profilID : String = ""
    private var apiKey : String = ""


}
