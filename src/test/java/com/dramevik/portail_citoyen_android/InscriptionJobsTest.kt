package com.dramevik.portail_citoyen_android

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.widget.Button
import android.widget.EditText
import com.dramevik.portail_citoyen_android.activities.PDF417NFCActivity
import com.dramevik.portail_citoyen_android.activities.ValidationV1Activity
import com.dramevik.portail_citoyen_android.utils.ParcoursCnie
import com.dramevik.portail_citoyen_android.utils.ParcoursStep
import com.dramevik.portail_citoyen_android.utils.ParcoursStepChecker
import com.dramevik.portail_citoyen_android.utils.ParcoursType
import com.dramevik.portail_citoyen_android.utils.SharedPreferenceManager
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

/** INSCRIPTION past the card's detection, each step from the screen the app opens, against the stand-ins. */
@RunWith(RobolectricTestRunner::class)
class InscriptionJobsTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var servers: StandInServers

    @Before
    fun start() {
        servers = StandInServers()
    }

    @After
    fun stop() = servers.close()

    private fun stepper(cnie: ParcoursCnie, step: ParcoursStep) =
        ParcoursStepChecker().apply { parcours = ParcoursType.INSCRIPTION; this.cnie = cnie; this.step = step }

    /** scans a V1 card's PDF417 barcode from the screen the app opens; the server then holds the holder's identity */
    private fun scanCard(): PDF417NFCActivity {
        val screen = Robolectric.buildActivity(PDF417NFCActivity::class.java,
            Intent(app, PDF417NFCActivity::class.java).putExtra("stepper", stepper(ParcoursCnie.CNIE_V1, ParcoursStep.PDFNFC))).setup().get()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        screen.findViewById<Button>(R.id.button_continu).performClick()
        val scan = waitFor("scanner") { shadowOf(screen).nextStartedActivityForResult }
        assertEquals("com.google.zxing.client.android.SCAN", scan.intent.action)
        // what the scanner hands back as its result: the barcode's text
        val barcode = """{"cnie":"AB123456","lastname":"ALAMI","firstname":"SARA"}"""
        shadowOf(screen).receiveResult(scan.intent, Activity.RESULT_OK,
            Intent().putExtra("SCAN_RESULT", barcode).putExtra("SCAN_RESULT_FORMAT", "PDF_417"))
        assertEquals("AB123456", waitFor("identity") { screen.pid })
        return screen
    }

    /** a V1 card: the scanner reads the card's PDF417 barcode and the server takes the holder's identity */
    @Test
    fun thePdf417ScanSendsTheCardsIdentity() {
        val screen = scanCard()
        assertEquals("SARA", screen.userInfo!!.firstname)
        assertTrue(java.io.File("target/app-server/app-server.log").readText().contains("store/pdf417 -> 200"))
    }

    /** the mail step: the address goes to the server's basket, the OTP it mails back validates it, and the phone step follows */
    @Test
    fun theMailIsValidatedByItsOtp() {
        val card = scanCard()
        SharedPreferenceManager.ETAPE_MAIL_TEL = 0 // as in a new process, whatever an earlier test left
        // the extras PDF417NFCActivity hands to the validation screen
        val screen = Robolectric.buildActivity(ValidationV1Activity::class.java,
            Intent(app, ValidationV1Activity::class.java)
                .putExtra("stepper", stepper(ParcoursCnie.CNIE_V1, ParcoursStep.VALIDATION_V1))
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
    }
}
