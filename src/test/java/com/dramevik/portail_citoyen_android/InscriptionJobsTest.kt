package com.dramevik.portail_citoyen_android

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.dramevik.mw.service.SmartCardServiceTest
import com.dramevik.portail_citoyen_android.activities.ChoixCNIEActivity
import com.dramevik.portail_citoyen_android.activities.DeroulementActivity
import com.dramevik.portail_citoyen_android.activities.MDPActivity
import com.dramevik.portail_citoyen_android.activities.PDF417NFCActivity
import com.dramevik.portail_citoyen_android.activities.Pdf417RestartAction
import com.dramevik.portail_citoyen_android.activities.ValidationV1Activity
import com.dramevik.portail_citoyen_android.utils.OverPDFNFC.EtapeLecture
import com.dramevik.portail_citoyen_android.utils.ParcoursCnie
import com.dramevik.portail_citoyen_android.utils.ParcoursStep
import com.dramevik.portail_citoyen_android.utils.ParcoursStepChecker
import com.dramevik.portail_citoyen_android.utils.ParcoursType
import com.dramevik.portail_citoyen_android.utils.ReqToServer
import com.dramevik.portail_citoyen_android.utils.SharedPreferenceManager
import com.dramevik.portail_citoyen_android.utils.Utils
import com.dramevik.portail_citoyen_android.utils.UtilsNFC
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.util.ReflectionHelpers
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

/** INSCRIPTION past the card's detection, each step from the screen the app opens, against the stand-ins. */
@RunWith(RobolectricTestRunner::class)
class InscriptionJobsTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var servers: StandInServers

    @Before
    fun start() {
        servers = standInServers()
    }

    @After
    fun stop() = servers.close()

    /** scans a V1 card's PDF417 barcode from the screen the app opens; the server then holds the holder's identity */
    private fun scanCard(start: Intent = Intent().putExtra("stepper", stepper(ParcoursType.INSCRIPTION, ParcoursStep.PDFNFC, ParcoursCnie.CNIE_V1))): PDF417NFCActivity {
        val screen = Robolectric.buildActivity(PDF417NFCActivity::class.java, Intent(start).setClass(app, PDF417NFCActivity::class.java)).setup().get()
        showsTheScanInstructions(screen)
        scan(screen, """{"cnie":"AB123456","lastname":"ALAMI","firstname":"SARA"}""")
        assertEquals("AB123456", waitFor("identity") { screen.pid })
        return screen
    }

    /** the screen, once it shows the scan's instructions, as a user waits for them before Continue */
    private fun showsTheScanInstructions(screen: PDF417NFCActivity) =
        waitFor("the scan's instructions") { screen.takeIf { it.isStepNowInitialised() && it.stepNow == EtapeLecture.CONSIGNE_PDF } }

    /** Continue on the screen, then the scanner hands back this barcode's text as its result */
    private fun scan(screen: PDF417NFCActivity, barcode: String) {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        screen.findViewById<Button>(R.id.button_continu).performClick()
        val scan = waitFor("scanner") { shadowOf(screen).nextStartedActivityForResult }
        assertEquals("com.google.zxing.client.android.SCAN", scan.intent.action)
        shadowOf(screen).receiveResult(scan.intent, Activity.RESULT_OK,
            Intent().putExtra("SCAN_RESULT", barcode).putExtra("SCAN_RESULT_FORMAT", "PDF_417"))
    }

    /** the enrolment server slow to answer: the screen is set up meanwhile, and shows the scan's instructions once it answers */
    @Test
    fun theScreenIsSetUpWhileTheServerIsSlowToAnswer() {
        val core = ReflectionHelpers.getField<Any>(servers.app, "core") // each of its calls holds it, the enrolment session's too
        val held = CountDownLatch(1)
        val setUp = CountDownLatch(1)
        var answeredAfterSetUp = false
        val server = thread { synchronized(core) { held.countDown(); answeredAfterSetUp = setUp.await(10, TimeUnit.SECONDS) } }
        held.await()
        val screen = Robolectric.buildActivity(PDF417NFCActivity::class.java, Intent(app, PDF417NFCActivity::class.java)
            .putExtra("stepper", stepper(ParcoursType.INSCRIPTION, ParcoursStep.PDFNFC, ParcoursCnie.CNIE_V1))).setup().get()
        assertFalse("Continue before the answer", screen.findViewById<Button>(R.id.button_continu).isEnabled)
        setUp.countDown()
        server.join()
        assertTrue("the screen waited for the server", answeredAfterSetUp)
        showsTheScanInstructions(screen)
    }

    /** the server out of reach: the scanned barcode's send shows the screen's error, and a new screen offers its retry, instead of the app failing */
    @Test
    fun aServerOutOfReachShowsItsErrors() {
        val start = Intent(app, PDF417NFCActivity::class.java).putExtra("stepper", stepper(ParcoursType.INSCRIPTION, ParcoursStep.PDFNFC, ParcoursCnie.CNIE_V1))
        val screen = showsTheScanInstructions(Robolectric.buildActivity(PDF417NFCActivity::class.java, start).setup().get())
        servers.close()
        scan(screen, "{}")
        waitFor("the send's error") { screen.takeIf { it.stepNow == EtapeLecture.ECHEC_PDF } }
        assertEquals(app.getString(R.string.error_desc), screen.findViewById<TextView>(R.id.pdfnfc_title).text.toString())
        Robolectric.buildActivity(PDF417NFCActivity::class.java, start).setup()
        popup(R.string.err_0)
    }

    /** mail and phone each go to the server's basket and are validated by the OTP it sends, then the password; the face capture follows */
    @Test
    fun theMailAndPhoneAreValidatedByTheirOtpsThenThePassword() {
        val card = scanCard()
        SharedPreferenceManager.ETAPE_MAIL_TEL = 0 // as in a new process, whatever an earlier test left
        // the extras PDF417NFCActivity hands to the validation screen
        val screen = Robolectric.buildActivity(ValidationV1Activity::class.java,
            Intent(app, ValidationV1Activity::class.java)
                .putExtra("stepper", stepper(ParcoursType.INSCRIPTION, ParcoursStep.VALIDATION_V1, ParcoursCnie.CNIE_V1))
                .putExtra("idsession", card.sessionId).putExtra("pushID", card.pushID).putExtra("pid", card.pid)
                .putExtra("config", HashMap<String, String>())).setup().get()
        waitFor("mail step") { SharedPreferenceManager.ETAPE_MAIL_TEL.takeIf { it == 1 } }
        val address = "sara.alami@example.ma"
        screen.findViewById<EditText>(R.id.editAddress).setText(address)
        screen.findViewById<Button>(R.id.continu_mail_tel).performClick()
        waitFor("mail OTP step") { SharedPreferenceManager.ETAPE_MAIL_TEL.takeIf { it == 2 } }
        screen.findViewById<EditText>(R.id.code_otp).setText(servers.app.otp("email", address))
        screen.findViewById<Button>(R.id.continu_mail_tel).performClick()
        waitFor("phone step") { SharedPreferenceManager.ETAPE_MAIL_TEL.takeIf { it == 3 } }
        screen.findViewById<EditText>(R.id.editPhone).setText("0612345678")
        screen.findViewById<Button>(R.id.continu_mail_tel).performClick()
        waitFor("phone OTP step") { SharedPreferenceManager.ETAPE_MAIL_TEL.takeIf { it == 4 } }
        // the number goes to the server in its international form
        screen.findViewById<EditText>(R.id.code_otp).setText(servers.app.otp("phone", "+212612345678"))
        screen.findViewById<Button>(R.id.continu_mail_tel).performClick()
        waitFor("password step") { SharedPreferenceManager.ETAPE_MAIL_TEL.takeIf { it == 5 } }
        screen.findViewById<EditText>(R.id.editpassword).setText("Kestrel#2024x")
        screen.findViewById<EditText>(R.id.validatepassword).setText("Kestrel#2024x")
        while (shadowOf(app).nextStartedActivity != null) Unit // the screens started before this one (the scanner)
        screen.findViewById<Button>(R.id.continu_mail_tel).performClick()
        val capture = next()
        assertEquals("LivenessActivity", capture.component!!.className.substringAfterLast('.'))
        assertEquals("+212612345678", capture.getStringExtra("telephone"))
        assertEquals(address, capture.getStringExtra("adressemail"))
    }

    /** the detection screen tells a V1 card by its files (MF, DF 1001, EF F000) and goes on with it to the scan */
    @Test
    @Config(shadows = [SmartCardServiceTest.MemoryCardIsoDep::class])
    fun theDetectionTellsAV1CardAndGoesOnWithIt() {
        nfcCard(V1Card(V1Card.CARD_ID))
        val detection = Robolectric.buildActivity(ChoixCNIEActivity::class.java, Intent(app, ChoixCNIEActivity::class.java)
            .putExtra("stepper", stepper(ParcoursType.INSCRIPTION, ParcoursStep.DETECTION, ParcoursCnie.NOT_INITIALISED))).setup().get()
        tap(detection)
        val next = next()
        assertEquals("DeroulementActivity", next.component!!.className.substringAfterLast('.'))
        assertEquals(ParcoursCnie.CNIE_V1, (next.getSerializableExtra("stepper") as ParcoursStepChecker).cnie)
        assertTrue(Utils.spmGetBool(SharedPreferenceManager.ONE_PIN, false, app))
        // the steps' screen goes on to the card's scan
        Robolectric.buildActivity(DeroulementActivity::class.java, next).setup().get().findViewById<Button>(R.id.button_continuer_deroulement).performClick()
        val scan = next()
        assertEquals(PDF417NFCActivity::class.java.name, scan.component!!.className)
        assertEquals(ParcoursStep.PDFNFC, (scan.getSerializableExtra("stepper") as ParcoursStepChecker).step)
    }

    /** after the scan, the chip's files are read under the server's cryptograms and sent to it; the validation follows */
    @Test
    @Config(shadows = [SmartCardServiceTest.MemoryCardIsoDep::class])
    fun theChipIsReadAndSentThenTheValidationFollows() {
        val card = V1Card(V1Card.CARD_ID)
        nfcCard(card)
        val screen = scanCard()
        waitFor("the card asked for") { screen.stepNow.takeIf { it == EtapeLecture.CONSIGNE_NFC } }
        tap(screen)
        assertEquals(EtapeLecture.RESULTAT_NFC, screen.stepNow)
        val sent = { file: String -> org.json.JSONObject(servers.app.chipFile(screen.sessionId, file)) }
        assertEquals("19900101", sent("F001").getString("date_of_birth"))
        assertEquals("AHMED", sent("F002").getString("father_name"))
        assertEquals(UtilsNFC.toHex(card.photo), sent("F003").getString("Photo"))
        screen.findViewById<Button>(R.id.button_continu).performClick()
        val validation = next()
        assertEquals("ValidationV1Activity", validation.component!!.className.substringAfterLast('.'))
        assertArrayEquals(card.photo, validation.getByteArrayExtra("photo"))
        assertEquals("AB123456", validation.getStringExtra("pid"))
    }

    /** a card whose keys are not the server's refuses its cryptogram: the reading stops on its error and no chip file is read */
    @Test
    @Config(shadows = [SmartCardServiceTest.MemoryCardIsoDep::class])
    fun aCardRefusingTheServersCryptogramStopsTheReading() {
        nfcCard(V1Card("C000000000"))
        val screen = scanCard()
        waitFor("the card asked for") { screen.stepNow.takeIf { it == EtapeLecture.CONSIGNE_NFC } }
        tap(screen)
        assertEquals(EtapeLecture.ECHEC_NFC, screen.stepNow)
        assertEquals(null, servers.app.chipFile(screen.sessionId, "F001"))
    }

    /**
     * AUTHENT (V1 card, enrolled citizen): the card's screen as the detection opens it on the
     * server's authentication session; after the scan the chip's identity and photo are read under
     * the server's cryptograms, then the password screen follows with the chip's photo; opened
     * with the extras the card's screen gives, it has the server check the password, and the face
     * capture follows with the session.
     */
    @Test
    @Config(shadows = [SmartCardServiceTest.MemoryCardIsoDep::class])
    fun anAuthenticationReadsTheChipThenAsksThePassword() {
        servers.app.enrolled("AB123456", "ALAMI", "SARA", "Kestrel#2024x")
        val card = V1Card(V1Card.CARD_ID)
        nfcCard(card)
        val asid = JSONObject(ReqToServer.getAsidForAuthent(app, app.contentResolver)[0]).getString("asid")
        val session = JSONObject(ReqToServer.beginAuthent(asid, app, app.contentResolver)[0])
        // the extras ChoixCNIEActivity gives the card's screen from the server's answer
        val screen = scanCard(Intent().putExtra("command", session.getString("command")).putExtra("sessionid", session.getString("session_id"))
            .putExtra("nbfiles", session.getInt("number_of_file"))
            .putExtra("stepper", stepper(ParcoursType.AUTHENT, ParcoursStep.PDFNFC, ParcoursCnie.CNIE_V1)))
        waitFor("the card asked for") { screen.stepNow.takeIf { it == EtapeLecture.CONSIGNE_NFC } }
        tap(screen)
        assertEquals(EtapeLecture.RESULTAT_NFC, screen.stepNow)
        assertEquals(UtilsNFC.toHex(card.photo), JSONObject(servers.app.chipFile(screen.sessionId, "F003")).getString("Photo"))
        screen.findViewById<Button>(R.id.button_continu).performClick()
        val password = next()
        assertEquals(MDPActivity::class.java.name, password.component!!.className)
        assertArrayEquals(card.photo, password.getByteArrayExtra("photo"))
        assertEquals(screen.sessionId, password.getStringExtra("idsession"))
        val check = Robolectric.buildActivity(MDPActivity::class.java, password).setup().get()
        check.findViewById<EditText>(R.id.edit_mdp).setText("Kestrel#2024x")
        while (shadowOf(app).nextStartedActivity != null) Unit // the screens started before this one (the scanner)
        check.findViewById<Button>(R.id.button_mdp).performClick()
        val capture = next()
        assertEquals("LivenessActivity", capture.component!!.className.substringAfterLast('.'))
        assertEquals(screen.sessionId, capture.getStringExtra("idsession"))
    }

    /** AUTHENT: the card's screen, restarted by its restart action, keeps the server's session and command, so its scan goes on */
    @Test
    fun aRestartedAuthenticationScreenKeepsItsSession() {
        val asid = JSONObject(ReqToServer.getAsidForAuthent(app, app.contentResolver)[0]).getString("asid")
        val session = JSONObject(ReqToServer.beginAuthent(asid, app, app.contentResolver)[0])
        val first = Robolectric.buildActivity(PDF417NFCActivity::class.java, Intent(app, PDF417NFCActivity::class.java)
            .putExtra("command", session.getString("command")).putExtra("sessionid", session.getString("session_id"))
            .putExtra("stepper", stepper(ParcoursType.AUTHENT, ParcoursStep.PDFNFC, ParcoursCnie.CNIE_V1))).setup().get()
        Pdf417RestartAction(first)()
        assertEquals(session.getString("session_id"), scanCard(next()).sessionId)
    }
}
