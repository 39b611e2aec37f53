package com.dramevik.portail_citoyen_android

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.os.Bundle
import android.net.Uri
import android.os.Looper
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.dramevik.mdw.smartcardio.CommandAPDU
import com.dramevik.mdw.smartcardio.TerminalFactory
import com.dramevik.mdw.standin.MemoryCard
import com.dramevik.mw.service.SmartCardServiceTest
import com.dramevik.portail_citoyen_android.activities.NewPinActivity
import com.dramevik.portail_citoyen_android.activities.OperationCodeActivity
import com.dramevik.portail_citoyen_android.activities.TutoV2Activity
import com.dramevik.portail_citoyen_android.activities.ScanQRCodeActivity
import com.dramevik.portail_citoyen_android.activities.SplashActivity
import com.dramevik.portail_citoyen_android.utils.ParcoursCnie
import com.dramevik.portail_citoyen_android.utils.ParcoursStep
import com.dramevik.portail_citoyen_android.utils.ParcoursStepChecker
import com.dramevik.portail_citoyen_android.utils.ParcoursType
import com.dramevik.portail_citoyen_android.utils.SharedPreferenceManager
import com.dramevik.portail_citoyen_android.utils.Utils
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
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import org.robolectric.shadows.ShadowDialog

/** The account's parcours (PIN, authentication, ...) from the screens the app opens for them. */
@RunWith(RobolectricTestRunner::class)
class AccountJobsTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var servers: StandInServers

    @Before
    fun start() {
        // server_domain's port may be held a while by another run of the stand-ins on this machine
        servers = waitFor("server_domain's port", 180_000) { try { StandInServers() } catch (e: java.net.BindException) { null } }
        Utils.spmSetBool(SharedPreferenceManager.CLUF, true, app)
    }

    @After
    fun stop() = servers.close()

    private fun stepper(parcours: ParcoursType, step: ParcoursStep, cnie: ParcoursCnie = ParcoursCnie.NOT_INITIALISED) =
        ParcoursStepChecker().also { it.parcours = parcours; it.step = step; it.cnie = cnie }

    private fun <A : Activity> open(type: Class<A>, stepper: ParcoursStepChecker): A =
        Robolectric.buildActivity(type, Intent(app, type).putExtra("stepper", stepper)).setup().get()

    /** AUTHENT: the scanner reads the web page's QR code; the card is asked for with its transaction */
    @Test
    fun aScannedQrCodeGoesToTheCardWithItsTransaction() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val scanner = open(ScanQRCodeActivity::class.java, stepper(ParcoursType.AUTHENT, ParcoursStep.INFO2))
        waitFor("warning") { ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog? }
            .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        scanner.handleResult(Result("{\"asid\":\"T-42\"}", null, null, BarcodeFormat.QR_CODE))
        val detection = next()
        assertEquals("ChoixCNIEActivity", detection.component!!.className.substringAfterLast('.'))
        assertEquals("T-42", detection.getStringExtra("asid"))
        assertEquals(ParcoursStep.DETECTION, (detection.getSerializableExtra("stepper") as ParcoursStepChecker).step)
    }

    /** AUTHENT: a web page's link opens the app on the authentication's result screen */
    @Test
    fun anAppLinkOpensTheAuthentication() {
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("portailcitoyen://authent")).putExtra("data", "{\"asid\":\"T-7\"}")
        Robolectric.buildActivity(SplashActivity::class.java, link).setup()
        val result = next(30_000)
        assertEquals("NotifResultActivity", result.component!!.className.substringAfterLast('.'))
        assertEquals("{\"asid\":\"T-7\"}", result.getStringExtra("data"))
        assertEquals(ParcoursType.AUTHENT, (result.getSerializableExtra("stepper") as ParcoursStepChecker).parcours)
    }

    /** TUTO with a V2 card: the CAN opens the card, then the face capture follows */
    @Test
    fun theTutorialOpensTheCardWithItsCan() {
        val tuto = open(TutoV2Activity::class.java, stepper(ParcoursType.TUTO, ParcoursStep.TUTO_CNIEV2, ParcoursCnie.CNIE_V2))
        tuto.findViewById<EditText>(R.id.tuto_can).setText("123456")
        tuto.findViewById<Button>(R.id.tuto_button).performClick()
        tuto.cardInserted(TerminalFactory.getFactory(PinCard.make(), "VCARD").terminals().list()[0], null)
        assertEquals("LivenessActivity", next().component!!.className.substringAfterLast('.'))
        assertTrue(Utils.spmGetBool(SharedPreferenceManager.DO_TUTO, false, app))
    }

    /** CODE_OPERATION: the code of the web page's operation, then the card's scenario with it */
    @Test
    fun anOperationCodeGoesOnToTheCardScenario() {
        val screen = open(OperationCodeActivity::class.java, stepper(ParcoursType.CODE_OPERATION, ParcoursStep.OPERATION, ParcoursCnie.CNIE_V2))
        screen.findViewById<EditText>(R.id.editText_operation).setText("AB1234567")
        screen.findViewById<Button>(R.id.button_operation).performClick()
        assertEquals(app.getString(R.string.bad_opCode), screen.findViewById<TextView>(R.id.desc_operation).text.toString())
        screen.findViewById<EditText>(R.id.editText_operation).setText("AB12345678")
        screen.findViewById<Button>(R.id.button_operation).performClick()
        val scenario = next()
        assertEquals("OrchestratorActivity", scenario.component!!.className.substringAfterLast('.'))
        assertEquals("AB12345678", scenario.getStringExtra("operation_code"))
    }

    /** CHANGE_PIN: CAN, new PIN and its confirmation, then the card put on the phone takes the new PIN */
    @Test
    @Config(shadows = [SmartCardServiceTest.MemoryCardIsoDep::class])
    fun aNewPinIsSetOnTheCardWithThePuk() {
        val card = PinCard.make()
        ReflectionHelpers.setStaticField(SmartCardServiceTest.MemoryCardIsoDep::class.java, "card", card)
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_NFC, true)
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true)
        // the PUK request the screen closes once the PIN is set: its number first, its access token fifth
        Utils.spmSetString("", "P-1,,,,token", app)
        val stepper = stepper(ParcoursType.CHANGE_PIN, ParcoursStep.SELECT_PIN, ParcoursCnie.CNIE_V2)
        val screen = Robolectric.buildActivity(NewPinActivity::class.java,
            Intent(app, NewPinActivity::class.java).putExtra("stepper", stepper).putExtra("puk", "ABCD1234")).setup().get()
        val button = screen.findViewById<Button>(R.id.button_new_pin)
        screen.findViewById<EditText>(R.id.editText_can).setText("123456")
        button.performClick()
        screen.findViewById<EditText>(R.id.editText_new_pin).setText("5678")
        button.performClick()
        screen.findViewById<EditText>(R.id.editText_confirm_pin).setText("5678")
        button.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val tag = ReflectionHelpers.callStaticMethod<Tag>(Tag::class.java, "createMockTag",
            ClassParameter.from(ByteArray::class.java, byteArrayOf(1, 2, 3, 4)),
            ClassParameter.from(IntArray::class.java, intArrayOf(3)),
            ClassParameter.from(Array<Bundle>::class.java, arrayOf(Bundle())),
            ClassParameter.from(Long::class.javaPrimitiveType, 0L))
        shadowOf(NfcAdapter.getDefaultAdapter(screen)).dispatchTagDiscovered(tag)
        assertEquals("FinnishActivity", next().component!!.className.substringAfterLast('.'))
        assertEquals(0x9000, card.transmit(CommandAPDU(0x00, 0x20, 0x00, 0x02, PinCard.padded("5678"))).sw)
    }
}
