/*
 * Runs the face-recognition (liveness) step of a citizen parcours: it reads the reference photo
 * and session data from the launching intent, builds a FaceFragment with settings drawn from the
 * server config, and shows it once camera permission is granted. The fragment reports back through
 * onSuccessEvent or onErrorEvent. On success the captured image is checked by ML Kit for exactly
 * one face, then cropped, compressed under 150000 bytes and Base64-encoded. It is then routed by
 * stepper.parcours to authentication, the next tutorial step or enrollment. The stepper, the
 * session extras and langue are kept in fields so retryLiveness and the result handlers can reuse
 * them.
 */
package com.dramevik.portail_citoyen_android.activities

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Bundle
import android.util.Base64
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentContainerView
import com.airbnb.lottie.LottieAnimationView
import com.gemalto.jp2.JP2Decoder
import com.google.android.material.snackbar.Snackbar
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.face.FaceDetection
import com.google.mlkit.vision.face.FaceDetectorOptions
import com.dramevik.portail_citoyen_android.R
import com.dramevik.portail_citoyen_android.fragment.FaceFragment
import com.dramevik.portail_citoyen_android.lang.Constants
import com.dramevik.portail_citoyen_android.utils.CoroutinesToServer
import com.dramevik.portail_citoyen_android.utils.LicenceManager
import com.dramevik.portail_citoyen_android.utils.ParcoursCnie
import com.dramevik.portail_citoyen_android.utils.ParcoursStepChecker
import com.dramevik.portail_citoyen_android.utils.ParcoursType
import com.dramevik.portail_citoyen_android.utils.Photo
import com.dramevik.portail_citoyen_android.utils.PopUpBuilder
import com.dramevik.portail_citoyen_android.utils.ReqToServer
import com.dramevik.portail_citoyen_android.utils.SharedPreferenceManager
import com.dramevik.portail_citoyen_android.utils.Utils
import com.dramevik.portail_citoyen_android.utils.showSnackbar
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.results.IImage
import java.io.ByteArrayOutputStream
import java.io.Serializable
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

class LivenessActivity : AppCompatActivity() {
    /**
     * JPEG 2000 bytes of the reference photo from the "photo" extra; they are decoded into aList
     * and forwarded unchanged by retryLiveness.
     */
    private var photoLiveness: ByteArray? = null
    internal var cookie: String? = null
    private var pushID: String? = null
    private var pid: String? = null
    internal var sessionId: String? = null
    private var tel: String = ""
    private var mailadress: String = ""
    private var password: String? = null
    internal var langue = Locale.getDefault()

    /**
     * Replaced in onCreate by config "score_threshold" when that step runs; the default only
     * survives in the tutorial CNIE_V2 case.
     */
    private var aThreshold: Long = Constants.FACE_AUTH_THRESHOLD
    private var aCr2dPointNb = Constants.CR2D_POINTS
    internal var stepper: ParcoursStepChecker = ParcoursStepChecker()

    private var config: Map<String, String> = mapOf()
    /**
     * Reference bitmaps handed to FaceFragment; it holds one decoded photo, or stays empty in the
     * tutorial CNIE_V2 case.
     */
    val aList: MutableList<Bitmap> = mutableListOf()
    /**
     * True when the captured face is to be compared against aList; computed in onCreate before the
     * fragment is rebuilt.
     */
    private var comparaison: Boolean = false

    private val aTimeOut: Long = 30
    /**
     * Built at construction with the default settings; both branches in onCreate replace it before
     * it can be shown.
     */
    private var faceFragment: FaceFragment = FaceFragment.newInstance(aTimeOut, aThreshold, aList, aCr2dPointNb, comparaison)

    private lateinit var animationView: LottieAnimationView

    /**
     * Incremented by onErrorEvent on each failed attempt; retryLiveness starts a new activity
     * instance, where it is 1 again.
     */
    internal var nbEssai = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        Timber.d("-> onCreate")
        setContentView(R.layout.activity_liveness)

        supportActionBar?.hide()

        // Both buttons are disabled when clicked to stop double taps; they are enabled here and
        // re-enabled in onBackPressed.
        findViewById<Button>(R.id.continu_liveness).isEnabled = true
        findViewById<ImageView>(R.id.retour_button_liveness).isEnabled = true

        // The cast requires the caller to pass a "stepper" extra; without it onCreate fails.
        stepper = intent?.getSerializableExtra("stepper") as ParcoursStepChecker
        findViewById<TextView>(R.id.titleBar_liveness).text =
            getString(stepper.getTitle(stepper.parcours.toString()), getString(R.string.liveness_top_title))

        val iContext = this

        // CHECK CAMERA PERMISSION
        if (ContextCompat.checkSelfPermission(
                iContext, Manifest.permission.CAMERA
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), 55)
        }

        makeLicenceManager(iContext)

        findViewById<TextView>(R.id.consigne1_liveness).text =
            Utils.spanColor(iContext, getString(R.string.liveness_desc), getString(R.string.liveness_desc_mask))

        animationView = findViewById(R.id.anim_reco)

        // The CNIE_V2 tutorial reads no session extras and has no reference photo, so every field
        // below keeps its default.
        if ((stepper.parcours == ParcoursType.TUTO) && (stepper.cnie == ParcoursCnie.CNIE_V2)) {
            // do nothing
        } else {
            if (stepper.parcours != ParcoursType.AUTHENT){
                // String templates turn a missing extra into the text "null" rather than a Kotlin
                // null, so password is non-null after this line.
                tel = "${intent.getStringExtra("telephone")}"
                mailadress = "${intent.getStringExtra("adressemail")}"
                password = "${intent.getStringExtra("password")}"
            }

            // The !! means any parcours other than the CNIE_V2 tutorial must provide a photo.
            photoLiveness = intent.getByteArrayExtra("photo")!!
            pushID = "${intent.getStringExtra("pushID")}"
            sessionId = "${intent.getStringExtra("idsession")}"
            cookie = "${intent.getStringExtra("basketId")}"
            pid = "${intent.getStringExtra("pid")}"
            config = intent.getSerializableExtra("config")!! as Map<String, String>
            // A missing key gives "null".toLongOrNull(), i.e. null, so the fallback 500 applies;
            // "650" gives 650.
            aThreshold = config["score_threshold"].toString().toLongOrNull() ?: 500
            aCr2dPointNb = config["join_points"].toString().toIntOrNull() ?: Constants.CR2D_POINTS

            // The reference arrives as JPEG 2000, which BitmapFactory is not used for here;
            // JP2Decoder turns it into a Bitmap for the fragment.
            val jp2Decoder = JP2Decoder(photoLiveness)
            val bitmap = jp2Decoder.decode()
            aList.add(bitmap)
        }
        // This is the exact negation of the test above, so a comparison is requested whenever a
        // reference photo was loaded.
        comparaison = (stepper.parcours != ParcoursType.TUTO) || (stepper.cnie != ParcoursCnie.CNIE_V2)



        // When config is empty the lookup yields "null", which differs from "passive". So the
        // active variant with join points is used unless aCr2dPointNb is 0.
        if (config["liveness"].toString() != "passive" && aCr2dPointNb != 0) {

            faceFragment = FaceFragment.newInstance(aTimeOut, aThreshold, aList, aCr2dPointNb, comparaison)

            this@LivenessActivity.runOnUiThread {
                animationView.setAnimation(R.raw.anim_reco_active)
                animationView.loop(true)
                animationView.playAnimation()
            }
        } else {
            faceFragment = FaceFragment.newInstance(aTimeOut, aThreshold, aList, comparaison)

            this@LivenessActivity.runOnUiThread {
                animationView.setAnimation(R.raw.anim_reco_passive)
                animationView.loop(true)
                animationView.playAnimation()
            }
        }

        findViewById<Button>(R.id.continu_liveness).setOnClickListener {
            Timber.d("continu_liveness")

            // Disabled until the permission result or a back press. The fragment is only added
            // from the launcher callback.
            findViewById<Button>(R.id.continu_liveness).isEnabled = false

            requestPermissionLauncher.launch(Manifest.permission.CAMERA)
        }

        findViewById<ImageView>(R.id.retour_button_liveness).setOnClickListener {
            Timber.d("retour_button_liveness")
            findViewById<ImageView>(R.id.retour_button_liveness).isEnabled = false
            showBackToHome()
        }
    }
    /**
     * Does not call super, so back never closes the activity directly. It asks through the popup
     * and meanwhile removes the fragment and restores the form.
     */
    override fun onBackPressed() {
        Timber.d("onBackPressed")
        showBackToHome()
        clearBackStack()
        updateAppResourceLocale(langue)
        findViewById<ConstraintLayout>(R.id.layout_liveness).visibility = View.VISIBLE
        findViewById<Button>(R.id.continu_liveness).isEnabled = true
    }

    /**
     * Receives the accepted capture and its score. The score goes only to authentResult, while the
     * image becomes the Base64 photo for the other paths.
     */
    fun onSuccessEvent(image: IImage, score: Long) {
        Timber.d("onSuccessEvent")

        Utils.showVisibles(
            arrayOf(
                findViewById<ProgressBar>(R.id.wait_liveness),
                findViewById<TextView>(R.id.wait_text_liveness)
            )
        )

        Timber.d("score Liveness : $score")

        // The fragment is removed before the asynchronous detection, so the waiting views stay on
        // screen.
        clearBackStack()
        updateAppResourceLocale(langue)

        // face detection croping
        val imgByte = image.toJPEG(1.0f)
        val faceImage: Bitmap = BitmapFactory.decodeByteArray(imgByte, 0, imgByte.size)
        var outStream = ByteArrayOutputStream()

        val inputImage = InputImage.fromBitmap(faceImage, 0)
        val options = FaceDetectorOptions.Builder()
            .setPerformanceMode(FaceDetectorOptions.PERFORMANCE_MODE_ACCURATE)
            .build()
        val detector = FaceDetection.getClient(options)
        val result = detector.process(inputImage)
            .addOnSuccessListener { faces ->

                if (faces.size != 1) {
                    // Zero or several faces make the crop ambiguous, so the user gets the same
                    // retry popup as a detection failure.
                    Timber.d("Incorrect number of faces :%s", faces.size)
                    showDetectionError()
                } else {
                    val face = faces[0]
                    val croppedPhoto = Utils.CropPhotoWithMargin(0.15, faceImage, face)
                    val rescaledPhoto = Utils.RescalePhoto(croppedPhoto, faceImage)
                    // Starts at quality 100 and drops by 5 per pass. If 100 gives 210000 bytes and
                    // 90 gives 140000, the loop stops at 90.
                    var targetQuality = 100
                    rescaledPhoto.bitmapPhoto.compress(Bitmap.CompressFormat.JPEG, targetQuality, outStream)
                    var photoSize = outStream.size()

                    while (photoSize > 150000) {
                        targetQuality -= 5
                        outStream = ByteArrayOutputStream()
                        rescaledPhoto.bitmapPhoto.compress(Bitmap.CompressFormat.JPEG, targetQuality, outStream)
                        photoSize = outStream.size()
                    }

                    var photoCorrected = Base64.encodeToString(outStream.toByteArray(), Base64.DEFAULT)
                    // Base64.DEFAULT inserts line breaks every 76 characters; they are stripped so
                    // the photo is a single-line string.
                    photoCorrected = photoCorrected.replace("\n", "")

                    if ((stepper.parcours == ParcoursType.AUTHENT)) {

                        this@LivenessActivity.findViewById<TextView>(R.id.wait_text_liveness).text =
                            getString(R.string.authent_inProgress)

                        // Authentication sends the liveness score rather than the cropped photo,
                        // and the network work runs on the IO dispatcher.
                        GlobalScope.launch(Dispatchers.IO) {
                            authentResult(this@LivenessActivity, score)
                        }
                    } else {
                        // Records that recognition was done at least once before moving on; this
                        // variant forwards only the stepper.
                        if ((stepper.parcours == ParcoursType.TUTO) && (stepper.cnie == ParcoursCnie.CNIE_V2)) {
                            Utils.spmSetBool(SharedPreferenceManager.MADE_RECO_ONCE, true, this@LivenessActivity)

                            val i = stepper.goToNextStep(stepper, this@LivenessActivity)
                            i.putExtra("stepper", stepper as Serializable)
                            startActivity(i)
                            finish()
                        } else if (stepper.parcours == ParcoursType.TUTO) {
                            // Re-read from the intent so the next step gets the value the activity
                            // was started with.
                            pid = "${intent.getStringExtra("pid")}"
                            Utils.spmSetBool(SharedPreferenceManager.MADE_RECO_ONCE, true, this@LivenessActivity)
                            val i = stepper.goToNextStep(stepper, this@LivenessActivity)
                            i.putExtra("photoCorrected", photoCorrected)
                            i.putExtra("pushID", pushID)
                            i.putExtra("idsession", sessionId)
                            i.putExtra("basketId", cookie)
                            i.putExtra("pid", pid)
                            i.putExtra("stepper", stepper as Serializable)
                            startActivity(i)
                            finish()
                        } else {

                            // Must be set before enrollmentResult runs, because
                            // createFacialRequest reads typeParcours when it builds the enroll
                            // request: "new" for INSCRIPTION, "update" otherwise.
                            typeParcours = if (stepper.parcours == ParcoursType.INSCRIPTION) "new" else "update"

                            GlobalScope.launch(Dispatchers.IO) {
                                enrollmentResult(this@LivenessActivity, photoCorrected)
                            }
                        }
                    }

                }
            }
            .addOnFailureListener { e ->
                Timber.d("error $e")
                showDetectionError()
            }
    }

    // The photo could not be checked (detection failed, or not exactly one face): the popup
    // lets the user take it again.
    private fun showDetectionError() {
        PopUpBuilder.popUpError(this,
            R.string.error_msg,
            null,
            action1 = {
                onSuccessErrorCallback(this)
            }).showPopup()
    }

    /**
     * Sent as-is in every enroll request made by createFacialRequest.
     */
    internal var operationCode = "0"
    private var typeParcours: String = ""

    var response: List<String?> = emptyList()

    var photoCroped = Photo(0, 0, 0, 0, 0, 0, Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888), "")

    //Methode qui permet de gerer la permission de la camera
    val requestPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted: Boolean ->
            if (isGranted) {
                // Registered as a property so the launcher exists before the activity starts, as
                // registerForActivityResult requires. A grant swaps the form for the fragment
                // container.
                Timber.d("Permission: Granted")
                findViewById<ConstraintLayout>(R.id.layout_liveness).visibility = View.INVISIBLE

                // Added to the back stack so clearBackStack, onErrorEvent and onBackPressed can
                // remove it by popping.
                supportFragmentManager.beginTransaction()
                    .add(ma.gov.dgsn.eid.R.id.container_liveness, faceFragment, "FaceFragment").addToBackStack("FaceFragment").commit()

                findViewById<FragmentContainerView>(R.id.container_liveness).visibility = View.VISIBLE

            } else  {
                Timber.d("Permission: Denied")
                // A denial leaves the continue button disabled; only the snackbar actions or a
                // back press lead further.
                onClickRequestPermission(findViewById(R.id.liveness_layout))
            }
        }

    /**
     * Picks the snackbar action from the current permission state, checked in this order.
     */
    private fun onClickRequestPermission(view: View) {
        when {
            ContextCompat.checkSelfPermission(
                this, Manifest.permission.CAMERA
            ) == PackageManager.PERMISSION_GRANTED -> {
                // Reached when the permission is already granted; the action opens the settings.
                showSnackbar(view, getString(R.string.perm_reco), Snackbar.LENGTH_INDEFINITE,
                    getString(R.string.go_to_settings), {

                        openSettingsAction()
                    })
            }

            // The system will still show its dialog, so the action simply asks again.
            ActivityCompat.shouldShowRequestPermissionRationale(
                this, Manifest.permission.CAMERA
            ) -> {
                showSnackbar(view, getString(R.string.perm_reco), Snackbar.LENGTH_INDEFINITE,
                    getString(R.string.go_to_settings), {
                        requestPermissionLauncher.launch(Manifest.permission.CAMERA)
                    })
            }

            else -> {
                // Neither granted nor eligible for a rationale, so the action shows the
                // camera-disabled popup with a retry callback.
                showSnackbar(
                    view, getString(R.string.perm_reco), Snackbar.LENGTH_INDEFINITE,
                    getString(R.string.go_to_settings), {
                        PopUpBuilder.cameraDisabled(this,
                            retryAction = {
                                cameraDisabledCallback(this)
                            }).showPopup()
                    })
            }
        }
    }

    /**
     * Undoes what the permission grant did: the form comes back, the spinner hides and the
     * fragment is popped before the error popup.
     */
    fun onErrorEvent(aError: Bundle) {
        Timber.d("onErrorEvent")
        nbEssai++

        findViewById<ConstraintLayout>(R.id.layout_liveness).visibility = View.VISIBLE
        findViewById<ProgressBar>(R.id.wait_liveness).visibility = View.INVISIBLE

        // The direct pop and the loop in clearBackStack are both queued, and the back stack holds
        // at most the one FaceFragment entry added on grant.
        supportFragmentManager.popBackStack()
        clearBackStack()
        updateAppResourceLocale(langue)

        this@LivenessActivity.runOnUiThread {
            PopUpBuilder.popUpError(this,
                R.string.error_msg,
                findViewById<TextView>(R.id.wait_text_liveness),
                action1 = {
                    onErrorEventAction(this)
                }).showPopup()
        }
    }

    /**
     * Reads the endpoint, profile id and API key from the bundled config_v4.json and hands them to
     * the LicenceManager singleton under fixed keys.
     */
    private fun makeLicenceManager(iContext: Context){
        val urlLicence = Utils.getFieldFromAssetJSONFile(this, "config_v4.json", "scc_endpoint")
        val profilId = Utils.getFieldFromAssetJSONFile(this, "config_v4.json", "scc_profile_id")
        val apiKey = Utils.getFieldFromAssetJSONFile(this, "config_v4.json", "scc_api_key")

        @Suppress("UNCHECKED_CAST")
        LicenceManager.getInstance(iContext).createLicence(
            mapOf(
                "URL_LICENCE_KEY" to urlLicence,
                "PROFIL_ID_KEY" to profilId,
                "API_KEY_KEY" to apiKey
            ) as Map<String, String>)

    }


    /**
     * Only the confirm action acts: authentication reports a failure first, and cnie is reset
     * before returning to MainActivity.
     */
    private fun showBackToHome() {
        PopUpBuilder.backToHome(this, R.string.popup_retour_title, R.string.popup_retour,
            action1 = {
                if (stepper.parcours == ParcoursType.AUTHENT) {
                    Timber.d("authentFailed")
                    GlobalScope.launch(Dispatchers.IO) {
                        authentFailedSubmit(this@LivenessActivity)
                    }
                }
                stepper.cnie = ParcoursCnie.NOT_INITIALISED
                clearBackStack()
                updateAppResourceLocale(langue)
                startActivity(Intent(this, MainActivity::class.java))
                finish()
            }).showPopup()
    }

    // Pops every fragment off the back stack.
    @Synchronized
    private fun clearBackStack() {
        Timber.d("clearBackStack")
        val manager = supportFragmentManager
        // The range is computed once, so it queues exactly as many pops as there are entries at
        // the start.
        for (i in 0 until manager.backStackEntryCount) {
            manager.popBackStack()
        }
    }

    /**
     * Returns the locale in force before the call; API 24+ reads the first entry of the locale
     * list, older versions the single locale field.
     */
    @Synchronized
    private fun updateAppResourceLocale(iLocale: Locale): Locale {
        val localeOld: Locale = if (Build.VERSION.SDK_INT >= 24) this.resources.configuration.locales[0]
        else this.resources.configuration.locale

        // When the locale already matches, the configuration is left untouched.
        if (iLocale == localeOld) return localeOld

        val configuration = Configuration(this.resources.configuration)
        configuration.setLocale(iLocale)

        // Apply
        this.resources.updateConfiguration(configuration, this.resources.displayMetrics)

        return localeOld
    }


    /**
     * Starts a fresh instance with the same extras onCreate reads, under the same parcours
     * conditions, then finishes this one.
     */
    internal fun retryLiveness() {

        val livenessIntent = Intent(this@LivenessActivity, LivenessActivity::class.java)
        if ((stepper.parcours != ParcoursType.TUTO) || (stepper.cnie != ParcoursCnie.CNIE_V2)) {
            if (stepper.parcours != ParcoursType.AUTHENT){
                livenessIntent.putExtra("telephone", tel)
                    .putExtra("adressemail", mailadress)
                    .putExtra("password", password)
            }
            livenessIntent.putExtra("photo", photoLiveness)
                .putExtra("idsession", sessionId)
                .putExtra("pushID", pushID)
                .putExtra("pid", pid)
                .putExtra("config", config as Serializable)
                .putExtra("basketId", cookie)
        }
        livenessIntent.putExtra("stepper", stepper as Serializable)
        startActivity(livenessIntent)
        finish()
    }

    /**
     * Runs the enroll request off the main thread and passes the outcome with the photo to
     * sendFacialResult.
     */
    internal fun createFacialRequest(photoCorrected: String, overwrite: Boolean) {
        GlobalScope.launch(Dispatchers.IO) {
            var request: List<String?>? = null
            // password stays null on the authentication path, so no request is built there.
            if (password != null && sessionId != null) {
                request = ReqToServer.sendEnrollRequest(photoCorrected, password!!, mailadress, tel, pushID,
                    langue.toString(), sessionId!!, operationCode, typeParcours, overwrite,
                    contentResolver, applicationContext)
            }
            // Without a request, listOf(null, "0") is passed on, so the timeout helper always
            // receives a two-element list.
            if (request == null) {
                request = listOf(null, "0")
            }
            // The request is passed with a limit of 6000L; its outcome drives sendFacialResult.
            val operation = CoroutinesToServer.tryCatchWithTimeoutCoroutine(request, 6000L)

            withContext(Dispatchers.IO) {
                sendFacialResult(operation, this@LivenessActivity, photoCorrected)
            }
        }
    }
}
