/*
 * Drives LivenessActivity and the screens after it under Robolectric, against servers opened
 * before each test whose log file the assertions search. Each test first builds, through the app's
 * own ReqToServer and ReqToCore requests, the server state the earlier screens would leave: an
 * enrolment session with the card read, a basket, or an enrolled citizen. It then packs the extras
 * those screens pass into an Intent and feeds the capture callbacks (onSuccessEvent, onErrorEvent)
 * by hand. Each started screen is checked on the Intent that next() returns and is reopened from
 * that Intent, so the chain of screens is followed as on a device. start must run before any
 * request and stop after the last, which JUnit's @Before and @After ensure.
 */
package com.dramevik.portail_citoyen_android

import android.Manifest
import android.content.Intent
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.dramevik.capturesdk.BytesReader
import com.dramevik.portail_citoyen_android.activities.DemandeEnCoursActivity
import com.dramevik.portail_citoyen_android.activities.FinnishActivity
import com.dramevik.portail_citoyen_android.activities.LivenessActivity
import com.dramevik.portail_citoyen_android.activities.MDPActivity
import com.dramevik.portail_citoyen_android.activities.ValidationV1Activity
import com.dramevik.portail_citoyen_android.utils.ParcoursCnie
import com.dramevik.portail_citoyen_android.utils.ParcoursStep
import com.dramevik.portail_citoyen_android.utils.ParcoursStepChecker
import com.dramevik.portail_citoyen_android.utils.ParcoursType
import com.dramevik.portail_citoyen_android.utils.ReqToCore
import com.dramevik.portail_citoyen_android.utils.ReqToServer
import com.dramevik.portail_citoyen_android.utils.SharedPreferenceManager
import com.dramevik.portail_citoyen_android.utils.Utils
import com.github.jaiimageio.jpeg2000.impl.J2KImageWriterSpi
import com.jalravik.mph_bio_sdk.android.sdk.common.image.ColorSpace
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.BiometricLocation
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.BiometricModality
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.results.FaceImage
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.results.Metadata
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.Base64
import javax.imageio.ImageIO
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The steps behind the face capture, whose licence stays refused: each capture's result handed to
 * LivenessActivity as the capture screen hands it on (onSuccessEvent with the face image,
 * onErrorEvent), then what the app does with it against the app-server stand-in, and the screens
 * that follow.
 */
@RunWith(RobolectricTestRunner::class)
class CaptureStepsTest {
    /**
     * Looked up on every use rather than stored, so it is always the application Robolectric set
     * up for the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Set in start before each test and closed in stop; a helper reaching it before start would
     * throw UninitializedPropertyAccessException.
     */
    private lateinit var servers: StandInServers
    /**
     * Shared by validated(), the enrolment done by hand in the AUTHENT test and passwordScreen(),
     * so the password checked at authentication is the one registered at enrolment.
     */
    private val password = "Kestrel#2026"

    @Before
    fun start() {
        servers = standInServers()
        // Granted before any screen is built, so the capture screens start as on a device where
        // the citizen already allowed the camera and notifications.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.POST_NOTIFICATIONS)
    }

    /**
     * Runs after every test, failed or not, so each test's servers are closed before the next test
     * opens its own.
     */
    @After
    fun stop() = servers.close()

    /**
     * Reads the whole log file anew on each call, so a check only sees lines written before it;
     * where the app's request may still be under way, the tests poll this through waitFor instead
     * of reading it once.
     */
    private fun log() = File("target/app-server/app-server.log").readText()

    /**
     * What the screens before the capture leave on the server, through the app's own requests: a
     * V1 card's barcode and chip read (the enrolment session then waits for the face). The extras
     * the card's screen (PDF417NFCActivity) hands on.
     */
    private fun cardRead(): Intent {
        val cr = app.contentResolver
        // The first element of each request's result is the server's JSON answer; the session_id
        // taken here keys every later request of this enrolment.
        val session = JSONObject(ReqToServer.beginEnroll(app, cr)[0]).getString("session_id")
        readCard(session)
        // Ends the card reading with an empty JSON object; the answer's command must ask for the
        // facial capture, which means the session now waits for the face.
        val last = JSONObject(ReqToServer.sendNFCData(session, "{}", app, cr)[0])
        assertEquals("getFacialCapture", last.getString("command"))
        // The keys the capture screen reads: the chip photo as JPEG 2000 bytes, the session, the
        // push id, the card number and the capture settings as a HashMap, which travels as a
        // Serializable extra.
        return Intent().putExtra("photo", chipPhoto()).putExtra("idsession", session).putExtra("pushID", "push-1")
            .putExtra("pid", "AB123456").putExtra("config", map(last.getJSONObject("config")))
    }

    /** then the validation screen's basket, holding this password if any, and the extras it adds (HandleSendMdpResponse) */
    private fun validated(card: Intent, password: String? = this.password): Intent {
        val cr = app.contentResolver
        // The third element of initBasket's result is the basket's cookie, used as the basket id
        // in every later basket call and handed on as basketId.
        val cookie = ReqToCore.initBasket("AB123456", "fr", app, cr)[2]
        // With a null password nothing is registered, so the basket has no password;
        // aFailedCaptureOrARefusedOperationCodeRestartsTheCapture relies on this to have the
        // operation code request answered with 500.
        if (password != null) ReqToCore.setOrValidateValueInBasket(password, cookie, "fr", "macnie/v1/reader/basket/registerpassword", app, cr)
        // Copies the card's extras so the original Intent stays unchanged, then adds empty phone
        // and mail, as when both steps are skipped, and an empty string when no password was
        // given.
        return Intent(card).putExtra("telephone", "").putExtra("adressemail", "").putExtra("password", password ?: "").putExtra("basketId", cookie)
    }

    /** the capture's settings as the app keeps them from the server's answer */
    private fun map(config: JSONObject) = HashMap<String, String>().apply { config.keys().forEach { put(it, config.getString(it)) } }

    /** the card's barcode and chip files, up to the last one (F001 and the photo F003 for an authentication) */
    private fun readCard(session: String, files: List<String> = listOf("F001", "F002", "F003")) {
        val cr = app.contentResolver
        val identity = """{"cnie":"AB123456","lastname":"ALAMI","firstname":"SARA"}"""
        // The barcode's identity JSON is sent Base64-encoded, as the card's screen sends the
        // scanner's text.
        ReqToServer.sendPDF417Data(Base64.getEncoder().encodeToString(identity.toByteArray()), session, app, cr)
        // One cryptogram request per file, in list order; the first gets an empty string, the
        // second a JSON with the last name, the rest an empty object. With the authentication list
        // F001, F003 the photo file F003 is at index 1, so it is the one carrying the last name.
        files.forEachIndexed { i, file ->
            ReqToServer.getCryptogramDecipherNFCData(session, "CARD-1", "0102030405060708", file, "1",
                if (i == 0) "" else if (i == 1) """{"lastname":"ALAMI"}""" else "{}", app, cr)
        }
    }

    /**
     * A 48 by 60 RGB image with a 24 by 36 block of one colour (x 12..35, y 12..47) on a fill of
     * another, used as the chip photo and as the JPEG sent at enrolment.
     */
    private fun portrait() = BufferedImage(48, 60, BufferedImage.TYPE_INT_RGB).apply {
        for (y in 0 until 60) for (x in 0 until 48) setRGB(x, y, if (x in 12..35 && y in 12..47) 0xDCAA8C else 0x303040)
    }

    /** the chip's photo, JPEG 2000 */
    private fun chipPhoto(): ByteArray {
        val out = ByteArrayOutputStream()
        // The jai-imageio JPEG 2000 writer is created directly from its SPI, so the encoding does
        // not depend on ImageIO finding the plugin in its registry.
        val writer = J2KImageWriterSpi().createWriterInstance()
        // use closes the image output stream before the bytes are taken, so everything the writer
        // wrote has reached out.
        ImageIO.createImageOutputStream(out).use { writer.output = it; writer.write(portrait()) }
        return out.toByteArray()
    }

    /** the face image the capture hands on: a skin-coloured face on a dark background (or the background alone) */
    private fun capturedFace(withFace: Boolean = true): FaceImage {
        val w = 120
        val h = 160
        // Packed RGB24, three bytes per pixel: byte i belongs to pixel i / 3, at x = (i / 3) % w
        // and y = (i / 3) / w, and i % 3 picks the channel. For example i = 1083 is pixel 361, at
        // x 1 and y 3, green channel, which lies in the background.
        val px = ByteArray(w * h * 3) { i ->
            val x = i / 3 % w
            val y = i / 3 / w
            // The face is a 60 by 90 block (x 30..89, y 30..119); with withFace false every pixel
            // gets the background colour, so the image holds no face at all.
            val face = withFace && x in 30..89 && y in 30..119
            (if (face) intArrayOf(0xDC, 0xAA, 0x8C) else intArrayOf(0x30, 0x30, 0x40))[i % 3].toByte()
        }
        // The row stride is w * 3 bytes, matching the packing above; the metadata carries empty
        // bytes and a reader that returns empty bytes.
        return FaceImage(BiometricLocation.FACE_FRONTAL, BiometricModality.FACE, px, w * 3, w, h, ColorSpace.RGB24, 500f,
            Metadata(ByteArray(0), BytesReader { ByteArray(0) }))
    }

    /**
     * The extras are copied before the class and stepper are set, so the caller's Intent can be
     * reused unchanged for several capture screens and for comparing retries.
     */
    private fun liveness(extras: Intent, stepper: ParcoursStepChecker): LivenessActivity =
        Robolectric.buildActivity(LivenessActivity::class.java,
            Intent(extras).setClass(app, LivenessActivity::class.java).putExtra("stepper", stepper)).setup().get()

    /**
     * Builds the screen through its whole start-up (setup) from a copy of the started Intent,
     * retargeted at the given class, as the system would open it.
     */
    private fun <T : android.app.Activity> open(intent: Intent, type: Class<T>): T =
        Robolectric.buildActivity(type, Intent(intent).setClass(app, type)).setup().get()

    /**
     * INSCRIPTION (V1 card): the captured face, cropped, goes to the server with the basket's
     * operation code as the enrolment request; the demande screen follows, finds it ready and
     * validates it, and the citizen is enrolled.
     */
    @Test
    fun inscriptionSendsTheCapturedFaceAndValidatesTheDemande() {
        val screen = liveness(validated(cardRead()), stepper(ParcoursType.INSCRIPTION, ParcoursStep.RECO_FACIALE_V1, ParcoursCnie.CNIE_V1))
        // Hands on the face the way the capture screen does on success; the second argument is 0
        // here, while the AUTHENT test passes scores on either side of the server's threshold.
        screen.onSuccessEvent(capturedFace(), 0)
        val demande = next()
        assertEquals(DemandeEnCoursActivity::class.java.name, demande.component!!.className)
        // The comefrom flag tells the demande screen it was opened right after the capture.
        assertTrue(demande.getBooleanExtra("comefrom", false))
        // The pending request is read back as one comma-separated preference value of four fields:
        // the request number first, matched against the server log, and the parcours type last.
        val stored = Utils.spmGetString("", "", app).split(",")
        assertEquals(4, stored.size)
        assertEquals(ParcoursType.INSCRIPTION.toString(), stored[3])
        assertTrue(log().contains("enrolment request ${stored[0]} (new) for AB123456"))

        val screen2 = open(demande, DemandeEnCoursActivity::class.java)
        val button = screen2.findViewById<Button>(R.id.button_demande_en_cours)
        // The demande screen asks the server for the request's state; the button only shows the
        // validate label once the answer is back, so the test polls for it before clicking.
        waitFor("ready demande") { button.text.toString().takeIf { it == app.getString(R.string.button_valid_demande) } }
        button.performClick()
        assertEquals(MainActivityName, next().component!!.className)
        // Validating the ready request sets the enrolled flag in the preferences and starts the
        // home screen.
        assertTrue(Utils.spmGetBool(SharedPreferenceManager.IS_ENROLLED_KEY, false, app))
        assertTrue(log().contains("request ${stored[0]} validated: AB123456 is enrolled"))
    }

    /**
     * The home screen's class, compared by name with the started Intent's component.
     */
    private val MainActivityName = "com.dramevik.portail_citoyen_android.activities.MainActivity"

    /**
     * TUTO (V1 card): the capture ends the tutorial; its finish screen goes on to the validation
     * screen with the cropped face (which it sends later as the enrolment request).
     */
    @Test
    fun tutoV1EndsAndGoesOnToTheValidationWithTheCapturedFace() {
        // In the tutorial no basket exists yet, so the capture screen gets only the card's extras.
        val screen = liveness(cardRead(), stepper(ParcoursType.TUTO, ParcoursStep.RECO_FACIALE_V1, ParcoursCnie.CNIE_V1))
        screen.onSuccessEvent(capturedFace(), 0)
        val end = next()
        assertEquals(FinnishActivity::class.java.name, end.component!!.className)
        // Continuing on the finish screen marks the tutorial as done (DO_TUTO) and starts the
        // validation screen.
        open(end, FinnishActivity::class.java).findViewById<Button>(R.id.continue_finish).performClick()
        assertTrue(Utils.spmGetBool(SharedPreferenceManager.DO_TUTO, false, app))
        val validation = next()
        assertEquals(ValidationV1Activity::class.java.name, validation.component!!.className)
        // The cropped face travels as a Base64 string; more than 100 characters only shows that an
        // image, not an empty value, was handed on.
        assertTrue(validation.getStringExtra("photoCorrected")!!.length > 100)
    }

    /** TUTO (V2 card, no reference photo): the capture ends the tutorial, whose finish screen goes on to the PIN's creation */
    @Test
    fun tutoV2EndsAfterTheCaptureAndGoesOnToThePin() {
        // A V2 card has no reference photo, so the capture screen is opened with no extras besides
        // the stepper.
        val screen = liveness(Intent(), stepper(ParcoursType.TUTO, ParcoursStep.RECO_FACIALE_V1, ParcoursCnie.CNIE_V2))
        screen.onSuccessEvent(capturedFace(), 0)
        val end = next()
        // The flag recording that a capture was made is set before the finish screen is opened.
        assertTrue(Utils.spmGetBool(SharedPreferenceManager.MADE_RECO_ONCE, false, app))
        val finish = open(end, FinnishActivity::class.java)
        val button = finish.findViewById<Button>(R.id.continue_finish)
        assertEquals(app.getString(R.string.choose_PIN), button.text.toString())
        button.performClick()
        val pin = next()
        // The PIN parcours starts on its information screen, with CREATE_PIN as its parcours type.
        assertEquals(ParcoursType.CREATE_PIN, (pin.getSerializableExtra("stepper") as ParcoursStepChecker).parcours)
        assertEquals("InfoActivity2", pin.component!!.className.substringAfterLast('.'))
    }

    /** INSCRIPTION's finish screen, as the validation screen opens it: the enrolment's texts, then home */
    @Test
    fun inscriptionsFinishScreenGoesHome() {
        // COME_FROM_ENROLL_EXTRA_KEY selects the enrolment's texts, checked on the title below.
        val finish = open(Intent().putExtra(FinnishActivity.COME_FROM_ENROLL_EXTRA_KEY, true)
            .putExtra("stepper", stepper(ParcoursType.INSCRIPTION, ParcoursStep.FINISH_V2, ParcoursCnie.CNIE_V2)), FinnishActivity::class.java)
        assertEquals(app.getString(R.string.finnish_enroll), finish.findViewById<TextView>(R.id.congrats_title).text.toString())
        finish.findViewById<Button>(R.id.continue_finish).performClick()
        assertEquals(MainActivityName, next().component!!.className)
    }

    /**
     * The capture screen as the validation screen opens it: it asks the licence server (scc_endpoint)
     * for the capture's licence, which stays refused; the capture the citizen starts then fails on
     * its error popup and no face goes on.
     */
    @Test
    fun theCaptureStopsOnTheRefusedLicence() {
        val screen = liveness(validated(cardRead()), stepper(ParcoursType.INSCRIPTION, ParcoursStep.RECO_FACIALE_V1, ParcoursCnie.CNIE_V1))
        // The licence request runs on its own after setup; polling the log for a 403 on the /lkms
        // path makes sure the refusal has arrived before the citizen starts the capture.
        waitFor("licence request") { log().takeIf { Regex("POST /lkms\\S* -> 403").containsMatchIn(it) } }
        screen.findViewById<Button>(R.id.continu_liveness).performClick()
        popup(R.string.error_msg)
        // No FaceFragment was added and no screen was started, so the capture never ran and no
        // face was handed on.
        assertTrue(screen.supportFragmentManager.findFragmentByTag("FaceFragment") == null)
        assertEquals(null, shadowOf(app).nextStartedActivity)
    }

    /** the capture screen that a retry opens carries what the first one was given */
    private fun assertRetried(first: Intent) {
        val again = next()
        assertEquals(LivenessActivity::class.java.name, again.component!!.className)
        // The key is passed as the assertion message, so a failure names the extra that differs.
        for (key in listOf("idsession", "basketId", "pid")) assertEquals(key, first.getStringExtra(key), again.getStringExtra(key))
        // The photo is compared by content, since each Intent holds its own byte array.
        assertTrue(first.getByteArrayExtra("photo")!!.contentEquals(again.getByteArrayExtra("photo")))
        assertEquals(first.getSerializableExtra("config"), again.getSerializableExtra("config"))
    }

    /** a failed capture, a capture without a face, and a basket whose operation code the server refuses (its password never registered), each restart the capture */
    @Test
    fun aFailedCaptureOrARefusedOperationCodeRestartsTheCapture() {
        // Built without a password, so the third case below reaches an operation code request the
        // server refuses.
        val extras = validated(cardRead(), null)
        val stepper = stepper(ParcoursType.INSCRIPTION, ParcoursStep.RECO_FACIALE_V1, ParcoursCnie.CNIE_V1)
        // Each case opens a fresh capture screen with the same extras and stepper, accepts the
        // error popup and expects a new capture screen carrying the same extras.
        liveness(extras, stepper).onErrorEvent(android.os.Bundle())
        popup(R.string.error_msg).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertRetried(extras)

        // An image with no face ends on the same error popup as the failed capture.
        liveness(extras, stepper).onSuccessEvent(capturedFace(withFace = false), 0)
        popup(R.string.error_msg).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertRetried(extras)

        // A real face reaches the basket's operation code request, refused with 500 because the
        // basket holds no password, as the log check below shows.
        liveness(extras, stepper).onSuccessEvent(capturedFace(), 0)
        popup(R.string.error_msg).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertRetried(extras)
        assertTrue(log().contains("GET /macnie/v1/reader/basket/operationcode -> 500"))
    }

    /** a second enrolment while the first is pending: the server refuses it (429) until the citizen replaces the first */
    @Test
    fun aPendingRequestIsReplacedOnlyWhenTheCitizenSaysSo() {
        val extras = validated(cardRead())
        val stepper = stepper(ParcoursType.INSCRIPTION, ParcoursStep.RECO_FACIALE_V1, ParcoursCnie.CNIE_V1)
        liveness(extras, stepper).onSuccessEvent(capturedFace(), 0)
        // Takes the first demande screen off the started list, so the check after the popup sees
        // only the second capture's screen.
        next()
        // A fresh stepper, as a new capture screen would get; the server refuses this second new
        // request with 429 and the app asks whether to replace the first.
        liveness(extras, stepper(ParcoursType.INSCRIPTION, ParcoursStep.RECO_FACIALE_V1, ParcoursCnie.CNIE_V1)).onSuccessEvent(capturedFace(), 0)
        // Accepting the popup has the app replace the pending request and open the demande screen
        // for it.
        popup(R.string.new_demande_v1).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertEquals(DemandeEnCoursActivity::class.java.name, next().component!!.className)
        assertTrue(log().contains("POST /macnie/v1/reader/enroll/facialrecoreq/new -> 429"))
        assertEquals("0000000002", Utils.spmGetString("", "", app).split(",")[0])
    }

    /**
     * AUTHENT (V1 card, enrolled citizen, password given): the capture's score goes to the server;
     * under its threshold it is refused and the capture restarts, above it the citizen is
     * authenticated and the finish screen follows.
     */
    @Test
    fun authentSendsTheScoreAndRestartsTheCaptureWhenRefused() {
        val cr = app.contentResolver
        val enrol = validated(cardRead())
        val session = enrol.getStringExtra("idsession")!!
        // Enrols the citizen as the app would, step by step: the basket's operation code, the JPEG
        // portrait sent with the password as a new enrolment request, then that request's
        // validation.
        val code = JSONObject(ReqToCore.getOperationCode(enrol.getStringExtra("basketId")!!, "fr",
            "macnie/v1/reader/basket/operationcode", app, cr)[0]).getString("operationCode")
        val jpeg = ByteArrayOutputStream().also { ImageIO.write(portrait(), "jpg", it) }.toByteArray()
        val number = JSONObject(ReqToServer.sendEnrollRequest(Base64.getEncoder().encodeToString(jpeg), password, "", "",
            "push-1", "fr", session, code, "new", false, cr, app)[0]).getString("request_number")
        ReqToServer.sendValidate(number, session, "new", app, cr)
        // Then an authentication session: an asid, a session begun with it, the barcode with the
        // identity and photo files, the chip data, and the password check whose answer carries the
        // capture settings.
        val asid = JSONObject(ReqToServer.getAsidForAuthent(app, cr)[0]).getString("asid")
        val auth = JSONObject(ReqToServer.beginAuthent(asid, app, cr)[0]).getString("session_id")
        readCard(auth, listOf("F001", "F003"))
        ReqToServer.sendNFCData(auth, """{"lastname":"ALAMI"}""", app, cr)
        val config = JSONObject(ReqToServer.validateAuthentByMDP(auth, password, app, cr)[0]).getJSONObject("config")
        // the extras PDF417NFCActivity gives the capture screen once the password is checked
        val extras = Intent().putExtra("idsession", auth).putExtra("pid", "AB123456").putExtra("photo", chipPhoto())
            .putExtra("config", map(config))
        // A score of 2000 is under the threshold the settings carry (3500, as the password test
        // reads it), so the server refuses the face and the app shows its 403 popup.
        liveness(extras, stepper(ParcoursType.AUTHENT, ParcoursStep.PDFNFC, ParcoursCnie.CNIE_V1)).onSuccessEvent(capturedFace(), 2000)
        popup(R.string.err_liveness_403).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The retry keeps the authentication session; 5000 is over the threshold, so the citizen
        // is authenticated and the V1 finish step follows.
        val again = next()
        assertEquals(auth, again.getStringExtra("idsession"))
        open(again, LivenessActivity::class.java).onSuccessEvent(capturedFace(), 5000)
        val end = next()
        assertEquals(FinnishActivity::class.java.name, end.component!!.className)
        assertEquals(ParcoursStep.FINISH_V1, (end.getSerializableExtra("stepper") as ParcoursStepChecker).step)
        assertTrue(log().contains("authenticated AB123456"))
    }

    /**
     * AUTHENT (V1 card) of an enrolled citizen once the chip is read: the password screen as the
     * card's screen (PDF417NFCActivity) opens it on the server's getPassword (command MDP), with its
     * extras (no pushID on an AUTHENT), and its session.
     */
    private fun passwordScreen(): Pair<MDPActivity, String> {
        // Marks the citizen enrolled directly on the app server, instead of the enrolment by hand
        // the AUTHENT test above runs.
        servers.app.enrolled("AB123456", "ALAMI", "SARA", password)
        val cr = app.contentResolver
        val asid = JSONObject(ReqToServer.getAsidForAuthent(app, cr)[0]).getString("asid")
        val auth = JSONObject(ReqToServer.beginAuthent(asid, app, cr)[0]).getString("session_id")
        readCard(auth, listOf("F001", "F003"))
        val last = JSONObject(ReqToServer.sendNFCData(auth, """{"lastname":"ALAMI"}""", app, cr)[0])
        // An enrolled citizen's chip read ends on getPassword instead of getFacialCapture, so the
        // password screen comes before the face.
        assertEquals("getPassword", last.getString("command"))
        // The session is returned with the screen, so callers can match it in the log and in the
        // capture's extras.
        return open(Intent().putExtra("idsession", auth).putExtra("pid", "AB123456")
            .putExtra("photo", chipPhoto()).putExtra("config", map(last.getJSONObject("config")))
            .putExtra("stepper", stepper(ParcoursType.AUTHENT, ParcoursStep.PDFNFC, ParcoursCnie.CNIE_V1)), MDPActivity::class.java) to auth
    }

    /**
     * AUTHENT's password: a wrong one is refused with the server's reason and may be typed again,
     * the right one goes on to the face capture with the session and the server's settings.
     */
    @Test
    fun authentsPasswordIsCheckedByTheServerBeforeTheCapture() {
        val (screen, auth) = passwordScreen()
        val button = screen.findViewById<Button>(R.id.button_mdp)
        // A wrong password first: the server refuses it, the popup shows WRONGCREDENTIALS and the
        // log counts one failure for the card.
        screen.findViewById<EditText>(R.id.edit_mdp).setText("Faux#Mot2026")
        button.performClick()
        popup(R.string.WRONGCREDENTIALS).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Waits until the button is enabled again after the refusal before the right password is
        // typed.
        waitFor("the password again") { button.isEnabled.takeIf { it } }
        assertTrue(log().contains("wrong password for AB123456 (1)"))

        screen.findViewById<EditText>(R.id.edit_mdp).setText(password)
        button.performClick()
        val capture = next()
        assertEquals(LivenessActivity::class.java.name, capture.component!!.className)
        assertEquals(auth, capture.getStringExtra("idsession"))
        // The settings reach the capture screen as the strings map() made of them.
        assertEquals("3500", (capture.getSerializableExtra("config") as Map<*, *>)["score_threshold"])
        assertTrue(log().contains("POST /macnie/v1/reader/store/password -> 200"))
    }

    /** AUTHENT's password forgotten: the server is told the authentication is abandoned and the enrolment starts again after the card's detection */
    @Test
    fun aForgottenPasswordAbandonsTheAuthenticationForAnEnrolment() {
        val (screen, auth) = passwordScreen()
        // The forgotten-password link asks for confirmation first; accepting it reports the
        // abandon and restarts as INSCRIPTION on the steps' screen.
        screen.findViewById<TextView>(R.id.mdp_unknown).performClick()
        popup(R.string.mdp_unknown_desc).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        val enrol = next()
        assertEquals(ParcoursType.INSCRIPTION, (enrol.getSerializableExtra("stepper") as ParcoursStepChecker).parcours)
        assertEquals("DeroulementActivity", enrol.component!!.className.substringAfterLast('.'))
        // The abandon, with its reason, is polled for in the log, since its request may still be
        // under way when the next screen has started.
        waitFor("abandon") { log().takeIf { it.contains("session $auth abandoned: Annulation pendant mdp") } }
    }

    /**
     * TUTO (V1 card), its end: the validation screen as the tutorial's finish screen opens it; mail
     * and phone skipped, the password goes to the basket, whose operation code sends the captured
     * face as the enrolment request; the demande screen follows and validates it.
     */
    @Test
    fun tutoV1sValidationSendsTheCapturedFaceAsTheEnrolmentRequest() {
        SharedPreferenceManager.ETAPE_MAIL_TEL = 0 // as in a new process, whatever an earlier test left
        // The cropped face as the finish screen hands it on: portrait() as a JPEG, Base64-encoded.
        val jpeg = ByteArrayOutputStream().also { ImageIO.write(portrait(), "jpg", it) }.toByteArray()
        // the extras FinnishActivity hands on at the tutorial's end (no basket yet)
        val screen = open(Intent().putExtra("photoCorrected", Base64.getEncoder().encodeToString(jpeg)).putExtra("pushID", "push-1")
            .putExtra("idsession", cardRead().getStringExtra("idsession")).putExtra("basketId", "null").putExtra("pid", "AB123456")
            .putExtra("stepper", stepper(ParcoursType.TUTO, ParcoursStep.VALIDATION_V1, ParcoursCnie.CNIE_V1)), ValidationV1Activity::class.java)
        // ETAPE_MAIL_TEL counts the screen's steps: 1 mail, 2 mail OTP, 3 phone, 4 phone OTP, 5
        // password. Skipping on steps 1 and 3 passes over both OTP steps and lands on 5.
        for (step in listOf(1, 3)) {
            waitFor("step $step") { SharedPreferenceManager.ETAPE_MAIL_TEL.takeIf { it == step } }
            screen.findViewById<Button>(R.id.retry_ignore_mail_tel).performClick()
        }
        waitFor("step 5") { SharedPreferenceManager.ETAPE_MAIL_TEL.takeIf { it == 5 } }
        screen.findViewById<EditText>(R.id.editpassword).setText(password)
        screen.findViewById<EditText>(R.id.validatepassword).setText(password)
        // With both password fields equal, continuing registers the password in a basket, gets its
        // operation code and sends the face as the enrolment request.
        screen.findViewById<Button>(R.id.continu_mail_tel).performClick()
        val demande = next()
        assertEquals(DemandeEnCoursActivity::class.java.name, demande.component!!.className)
        val stored = Utils.spmGetString("", "", app).split(",")
        // The stored request keeps TUTO as its parcours type, not INSCRIPTION.
        assertEquals(ParcoursType.TUTO.toString(), stored[3])
        assertTrue(log().contains("enrolment request ${stored[0]} (new) for AB123456"))

        val button = open(demande, DemandeEnCoursActivity::class.java).findViewById<Button>(R.id.button_demande_en_cours)
        waitFor("ready demande") { button.text.toString().takeIf { it == app.getString(R.string.button_valid_demande) } }
        button.performClick()
        // Waits for the server's log line, since the validation's request may finish after the
        // click returns.
        waitFor("enrolment") { log().takeIf { it.contains("request ${stored[0]} validated: AB123456 is enrolled") } }
    }
}
