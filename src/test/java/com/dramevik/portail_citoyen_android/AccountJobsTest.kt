package com.dramevik.portail_citoyen_android

import android.Manifest
import android.app.Activity
import android.app.NotificationManager
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.dramevik.mdw.smartcardio.CommandAPDU
import com.dramevik.mdw.smartcardio.TerminalFactory
import com.dramevik.mdw.standin.MemoryCard
import com.dramevik.mw.service.SmartCardServiceTest
import com.dramevik.portail_citoyen_android.activities.ChoixCNIEActivity
import com.dramevik.portail_citoyen_android.activities.DemandeEnCoursActivity
import com.dramevik.portail_citoyen_android.activities.FinnishActivity
import com.dramevik.portail_citoyen_android.activities.LivenessActivity
import com.dramevik.portail_citoyen_android.activities.NewPinActivity
import com.dramevik.portail_citoyen_android.activities.NotifResultActivity
import com.dramevik.portail_citoyen_android.activities.OrchestratorActivity
import com.dramevik.portail_citoyen_android.activities.handleFacialResponse
import com.dramevik.portail_citoyen_android.activities.OperationCodeActivity
import com.dramevik.portail_citoyen_android.activities.PDF417NFCActivity
import com.dramevik.portail_citoyen_android.activities.TutoV2Activity
import com.dramevik.portail_citoyen_android.activities.ScanQRCodeActivity
import com.dramevik.portail_citoyen_android.activities.SplashActivity
import com.dramevik.portail_citoyen_android.utils.ParcoursCnie
import com.dramevik.portail_citoyen_android.utils.ParcoursStep
import com.dramevik.portail_citoyen_android.utils.ParcoursStepChecker
import com.dramevik.portail_citoyen_android.utils.ParcoursType
import com.dramevik.portail_citoyen_android.utils.ReqToServer
import com.dramevik.portail_citoyen_android.utils.SharedPreferenceManager
import com.dramevik.portail_citoyen_android.utils.StatusResponse
import com.dramevik.portail_citoyen_android.utils.Utils
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.google.firebase.messaging.RemoteMessage
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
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
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** The account's parcours (PIN, authentication, ...) from the screens the app opens for them. */
@RunWith(RobolectricTestRunner::class)
class AccountJobsTest {
    /**
     * Looked up on each use, so it is always the application of the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var servers: StandInServers

    @Before
    fun start() {
        servers = standInServers()
        // Stored as true before any screen is built, so each test starts with it already set.
        Utils.spmSetBool(SharedPreferenceManager.CLUF, true, app)
    }

    @After
    fun stop() = servers.close()

    /**
     * Builds the activity through create, start and resume with the stepper as its "stepper"
     * extra, and returns the running instance.
     */
    private fun <A : Activity> open(type: Class<A>, stepper: ParcoursStepChecker): A =
        Robolectric.buildActivity(type, Intent(app, type).putExtra("stepper", stepper)).setup().get()

    /** AUTHENT: the scanner reads the web page's QR code; the card is asked for with its transaction */
    @Test
    fun aScannedQrCodeGoesToTheCardWithItsTransaction() {
        // Granted before the scanner is built, so it starts with the camera permission already
        // held.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val scanner = open(ScanQRCodeActivity::class.java, stepper(ParcoursType.AUTHENT, ParcoursStep.INFO2))
        // The scanner shows a warning dialog first; its positive button is clicked before a result
        // is handed over.
        waitFor("warning") { ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog? }
            .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        // Hands the scanner a decoded QR code whose text is the transaction's JSON; the asid must
        // come through unchanged as an extra of the detection screen, with the stepper moved on to
        // DETECTION.
        scanner.handleResult(Result("{\"asid\":\"T-42\"}", null, null, BarcodeFormat.QR_CODE))
        val detection = next()
        assertEquals("ChoixCNIEActivity", detection.component!!.className.substringAfterLast('.'))
        assertEquals("T-42", detection.getStringExtra("asid"))
        assertEquals(ParcoursStep.DETECTION, (detection.getSerializableExtra("stepper") as ParcoursStepChecker).step)
    }

    /**
     * AUTHENT: a web page's link, the manifest's VIEW intent as the system delivers it, opens the
     * authentication's result screen; started, the card's detection asks the server for the link's
     * transaction once a V1 card is put on the phone
     */
    @Test
    @Config(shadows = [SmartCardServiceTest.MemoryCardIsoDep::class])
    fun anAppLinkOpensTheAuthentication() {
        // The V1 card is on the phone before anything starts, served through the shadow IsoDep.
        nfcCard(V1Card(V1Card.CARD_ID))
        val asid = JsonParser.parseString(ReqToServer.getAsidForAuthent(app, app.contentResolver)[0]).asJsonObject["asid"].asString
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("portailcitoyen://authent")).addCategory(Intent.CATEGORY_BROWSABLE)
            .putExtra("data", "{\"asid\":\"$asid\"}")
        // The target is resolved from the declared intent filters the way the system would, so the
        // test follows whatever activity declares the link.
        val target = app.packageManager.resolveActivity(link, 0)!!.activityInfo
        Robolectric.buildActivity(Class.forName(target.name).asSubclass(Activity::class.java), link.setClassName(target.packageName, target.name)).setup()
        // Waits up to 30 seconds for the result screen's intent, then builds that screen.
        val result = Robolectric.buildActivity(NotifResultActivity::class.java, next(30_000)).setup().get()
        // The start button is clicked only once it is enabled.
        waitFor("SDK ready") { result.findViewById<Button>(R.id.start_authent).takeIf { it.isEnabled } }.performClick()
        val detection = Robolectric.buildActivity(ChoixCNIEActivity::class.java, next()).setup().get()
        tap(detection)
        val card = next()
        assertEquals(PDF417NFCActivity::class.java.name, card.component!!.className)
        // The server's log must record a session for this asid whose id is the one passed to the
        // card screen, which shows detection asked the server for the link's transaction.
        assertTrue(java.io.File("target/app-server/app-server.log").readText()
            .contains("authentication session ${card.getStringExtra("sessionid")} for asid $asid"))
    }

    /** TUTO with a V2 card: the CAN opens the card, then the face capture follows */
    @Test
    fun theTutorialOpensTheCardWithItsCan() {
        val tuto = open(TutoV2Activity::class.java, stepper(ParcoursType.TUTO, ParcoursStep.TUTO_CNIEV2, ParcoursCnie.CNIE_V2))
        tuto.findViewById<EditText>(R.id.tuto_can).setText("123456")
        tuto.findViewById<Button>(R.id.tuto_button).performClick()
        // The card arrives as the first terminal of a virtual factory over a PIN card; the CAN
        // typed before the click is what opens it.
        tuto.cardInserted(TerminalFactory.getFactory(PinCard.make(), "VCARD").terminals().list()[0], null)
        assertEquals("LivenessActivity", next().component!!.className.substringAfterLast('.'))
        // The tutorial also records in the preferences that it was done.
        assertTrue(Utils.spmGetBool(SharedPreferenceManager.DO_TUTO, false, app))
    }

    /** CODE_OPERATION: the code of the web page's operation, then the card's scenario with it */
    @Test
    fun anOperationCodeGoesOnToTheCardScenario() {
        val screen = open(OperationCodeActivity::class.java, stepper(ParcoursType.CODE_OPERATION, ParcoursStep.OPERATION, ParcoursCnie.CNIE_V2))
        screen.findViewById<EditText>(R.id.editText_operation).setText("AB1234567")
        screen.findViewById<Button>(R.id.button_operation).performClick()
        // AB1234567 has 9 characters and is refused on the same screen with bad_opCode;
        // AB12345678, with 10, goes on.
        assertEquals(app.getString(R.string.bad_opCode), screen.findViewById<TextView>(R.id.desc_operation).text.toString())
        screen.findViewById<EditText>(R.id.editText_operation).setText("AB12345678")
        screen.findViewById<Button>(R.id.button_operation).performClick()
        val scenario = next()
        assertEquals("OrchestratorActivity", scenario.component!!.className.substringAfterLast('.'))
        // The accepted code reaches the orchestrator unchanged as operation_code.
        assertEquals("AB12345678", scenario.getStringExtra("operation_code"))
    }

    /** the next screen that the app starts, past the permissions it asks for */
    private fun nextScreen(millis: Long = 30_000): Intent = waitFor("next screen", millis) {
        // Pulls started intents one by one until one that is not a permission request appears;
        // permission requests passed over are consumed, and the lambda returns null when none is
        // left so waitFor tries again.
        generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.action != PackageManager.ACTION_REQUEST_PERMISSIONS }
    }

    /** The card's web flow over in OrchestratorActivity (transaction authenticated, face captured): what its completion starts */
    private fun afterTheWebFlow(orchestrator: Intent) {
        // Stands in for the end of the web flow: the server authenticates the transaction with pid
        // AB123456, the screen gets the transaction's state and a face photo, and createRequestPuk
        // then does what completion does.
        val screen = Robolectric.buildActivity(OrchestratorActivity::class.java, orchestrator).setup().get()
        // The current transaction comes from the server, not from the screen; its asid and state
        // are what the screen needs.
        val transaction = JsonParser.parseString(ReqToServer.getAsidForAuthent(app, app.contentResolver)[0]).asJsonObject
        assertTrue(servers.app.authenticate(transaction["asid"].asString, "AB123456"))
        screen.state = transaction["state"].asString
        screen.photoReco = "/9j/4AAQSkZJRgABAQ"
        screen.createRequestPuk()
    }

    /**
     * CREATE_PIN, then CHANGE_PIN, on a V2 card: the PUK request made after the web flow is held by
     * the server, which DemandeEnCoursActivity finds ready; the second web flow fetches its PUK,
     * NewPinActivity sets the PIN with it on the card put on the phone and closes the request; the
     * finish screen then offers the enrolment
     */
    @Test
    @Config(shadows = [SmartCardServiceTest.MemoryCardIsoDep::class])
    fun aPinIsSetWithThePukOfTheRequest() {
        afterTheWebFlow(Intent(app, OrchestratorActivity::class.java)
            .putExtra("stepper", stepper(ParcoursType.CREATE_PIN, ParcoursStep.SCC, ParcoursCnie.CNIE_V2)))
        // The first web flow's PUK request leads to the request screen; its number is the first
        // comma-separated field of the stored request.
        val demande = Robolectric.buildActivity(DemandeEnCoursActivity::class.java, nextScreen()).setup().get()
        val number = Utils.spmGetString(SharedPreferenceManager.REQUEST_NUMBER, "", app).substringBefore(',')
        val choose = demande.findViewById<Button>(R.id.button_demande_en_cours)
        // Clicked only once the text has turned to choose_PIN, when the server reports the PUK
        // ready.
        waitFor("PUK ready") { choose.takeIf { it.text == app.getString(R.string.choose_PIN) } }.performClick()
        // The second web flow starts from the intent that click produced.
        afterTheWebFlow(nextScreen())
        val newPin = nextScreen()
        // The pid authenticated in afterTheWebFlow reaches the PIN screen.
        assertEquals("AB123456", newPin.getStringExtra("pid"))
        // the PUK is the server's, of the request kept with the second web flow's token
        val stored = Utils.spmGetString(SharedPreferenceManager.REQUEST_NUMBER, "", app).split(",")
        // The stored request has at least five comma-separated fields: the first is the request
        // number and the fifth the token used to fetch the PUK, which must equal the puc the
        // server returns.
        assertEquals(newPin.getStringExtra("puk"), JsonParser.parseString(ReqToServer.getPUKFromServer(stored[0], stored[4], app, app.contentResolver)[0]).asJsonObject["puc"].asString)
        // The card that should accept the change: the request's PUK, padded, at reference 3 with 3
        // tries.
        val card = PinCard.make().pin(3, PinCard.padded(newPin.getStringExtra("puk")!!), 3)
        // first a card whose PUK is not the request's: it refuses the PUK, no screen follows and the request stays
        nfcCard(PinCard.make())
        val screen = Robolectric.buildActivity(NewPinActivity::class.java, newPin).setup().get()
        val button = screen.findViewById<Button>(R.id.button_new_pin)
        screen.findViewById<EditText>(R.id.editText_can).setText("123456")
        // One button drives three steps, CAN, new PIN and confirmation; each field is filled just
        // before the click that reads it.
        button.performClick()
        screen.findViewById<EditText>(R.id.editText_new_pin).setText("5678")
        button.performClick()
        screen.findViewById<EditText>(R.id.editText_confirm_pin).setText("5678")
        button.performClick()
        // Runs the main looper's queued tasks so the screen is waiting for the card before the
        // tap.
        shadowOf(Looper.getMainLooper()).idle()
        tap(screen)
        // No screen may start within 3 seconds and the stored request must stay as it was, so a
        // refused PUK leaves the request to retry with the right card.
        assertTrue(runCatching { nextScreen(3_000) }.isFailure)
        assertEquals(stored.joinToString(","), Utils.spmGetString(SharedPreferenceManager.REQUEST_NUMBER, "", app))
        // The same screen is tapped again, now with the card holding the request's PUK.
        nfcCard(card)
        tap(screen)
        // the finish screen of the PIN's change goes on to the enrolment with this V2 card
        val finish = Robolectric.buildActivity(FinnishActivity::class.java, nextScreen()).setup().get()
        finish.findViewById<Button>(R.id.continue_finish).performClick()
        val enrol = nextScreen()
        assertEquals("DeroulementActivity", enrol.component!!.className.substringAfterLast('.'))
        assertEquals(ParcoursType.INSCRIPTION, (enrol.getSerializableExtra("stepper") as ParcoursStepChecker).parcours)
        // A VERIFY (INS 20) of 5678 padded against reference 2 of that card must answer 9000,
        // which shows the new PIN was written there.
        assertEquals(0x9000, card.transmit(CommandAPDU(0x00, 0x20, 0x00, 0x02, PinCard.padded("5678"))).sw)
        // the request is closed on the server: it knows it no more
        val check = ReqToServer.checkRequestPUK(number, app, app.contentResolver)[0]
        // The server answers 404 for that request number, so the PIN screen closed it.
        assertEquals(404, Gson().fromJson(check, StatusResponse::class.java).result)
    }

    /** DEMANDE: the request of the face capture is stored; the push opens it through the splash, and once ready the citizen validates it */
    @Test
    fun aReadyRequestIsValidated() {
        val (number, session) = servers.app.enrolmentRequest("AB123456", "new")
        // Built but not set up, so no lifecycle step runs; session and stepper are set by hand
        // before the response is handled.
        val liveness = Robolectric.buildActivity(LivenessActivity::class.java).get()
        liveness.sessionId = session
        liveness.stepper = stepper(ParcoursType.INSCRIPTION, ParcoursStep.RECO_FACIALE_V1, ParcoursCnie.CNIE_V1)
        // The face capture's answer, carrying the request number with result 200, must lead to the
        // request screen.
        liveness.handleFacialResponse(listOf("{\"request_number\":\"$number\",\"result\":200}", "200"), "")
        assertEquals("DemandeEnCoursActivity", nextScreen().component!!.className.substringAfterLast('.'))
        // the server's push of the request (no transaction): its notification opens the splash
        Robolectric.setupService(NotificationService::class.java).onMessageReceived(RemoteMessage(Bundle().apply {
            putString("from", "stand-in"); putString("title", "Demande") }))
        val posted = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        // Its content intent is replayed into the splash, which then starts the request screen.
        Robolectric.buildActivity(SplashActivity::class.java, shadowOf(posted.contentIntent).savedIntent).setup()
        val screen = Robolectric.buildActivity(DemandeEnCoursActivity::class.java, nextScreen()).setup().get()
        val validate = screen.findViewById<Button>(R.id.button_demande_en_cours)
        // Clicked once the button reads button_valid_demande, when the server's request is ready.
        waitFor("request ready") { validate.takeIf { it.text == app.getString(R.string.button_valid_demande) } }.performClick()
        assertEquals("MainActivity", nextScreen().component!!.className.substringAfterLast('.'))
        // Validation marks the account enrolled and clears the stored request.
        assertTrue(Utils.spmGetBool(SharedPreferenceManager.IS_ENROLLED_KEY, false, app))
        assertEquals("", Utils.spmGetString(SharedPreferenceManager.REQUEST_NUMBER, "", app))
    }

    /** A request the server doesn't know (an enrolment, a PUK), or one stored without its parcours, is shown failed and forgotten */
    @Test
    fun anUnknownRequestIsShownFailedAndForgotten() {
        // Each stored request with the message it must end on: four fields with INSCRIPTION, five
        // with CREATE_PIN and its token, and two with no parcours at all.
        for ((stored, failure) in listOf("0000000098,S-1,14 déc. 2026 10:00:00,INSCRIPTION" to R.string.wrong_request_number,
                "0000000099,sessionId,14 déc. 2026 10:00:00,CREATE_PIN,T-1" to R.string.deny_demande,
                "0000000097,S-1" to R.string.text3_demande_echec)) {
            Utils.spmSetString(SharedPreferenceManager.REQUEST_NUMBER, stored, app)
            val screen = Robolectric.buildActivity(DemandeEnCoursActivity::class.java,
                Intent(app, DemandeEnCoursActivity::class.java).putExtra("stepper", stepper(ParcoursType.DEMANDE, ParcoursStep.ACCUEIL))).setup().get()
            val text = screen.findViewById<TextView>(R.id.text3_demande_en_cours)
            // Waits until that case's failure text is shown.
            waitFor("failure") { text.takeIf { it.text == app.getString(failure) } }
            // Every case clears the stored request and shows button_accueil_demande.
            assertEquals("", Utils.spmGetString(SharedPreferenceManager.REQUEST_NUMBER, "", app))
            assertEquals(android.view.View.VISIBLE, screen.findViewById<Button>(R.id.button_accueil_demande).visibility)
        }
    }
}
