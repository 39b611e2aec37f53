/*
 * Opens ValidationV1Activity directly with the extras the card-reading screen would give, then
 * types into its fields and clicks its buttons. The screen's progress is followed through the
 * static step number SharedPreferenceManager.ETAPE_MAIL_TEL rather than through its views.
 * Outcomes are read back from the app server: the basket values it stored, the OTP it sent and its
 * log file. Because the step number is a static shared by all tests in the process, start resets
 * it, and a test that opens a second screen resets it again first.
 */
package com.dramevik.portail_citoyen_android

import android.content.DialogInterface
import android.content.Intent
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.dramevik.portail_citoyen_android.activities.ValidationV1Activity
import com.dramevik.portail_citoyen_android.utils.ParcoursCnie
import com.dramevik.portail_citoyen_android.utils.ParcoursStep
import com.dramevik.portail_citoyen_android.utils.ParcoursType
import com.dramevik.portail_citoyen_android.utils.SharedPreferenceManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/** CHANGE_MDP and CHANGE_MAIL_TEL on a V1 card: the validation screen the app opens after the card's reading, against the app-server stand-in. */
@RunWith(RobolectricTestRunner::class)
class ProfileJobsTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var servers: StandInServers
    /**
     * The same card number is enrolled at the server and passed as the pid extra, so the server
     * finds the account.
     */
    private val cnie = "AB123456"
    /**
     * The account's password at the start; aPasswordIsRefusedBeforeAndByTheServer sends it again
     * as the new one so that the server refuses it.
     */
    private val current = "Ancien#Mot1"

    @Before
    fun start() {
        servers = standInServers()
        // the citizen enrolled earlier: the server knows the card and the account's password
        servers.app.enrolled(cnie, "ALAMI", "SARA", current)
        SharedPreferenceManager.ETAPE_MAIL_TEL = 0 // as in a new process, whatever an earlier test left
    }

    @After
    fun stop() = servers.close()

    /** the validation screen as PDF417NFCActivity opens it once the card is read, shown at its first step */
    private fun open(parcours: ParcoursType, step: Int): ValidationV1Activity {
        val stepper = stepper(parcours, ParcoursStep.VALIDATION_V1, ParcoursCnie.CNIE_V1)
        // HashMap is Serializable, so the empty config goes into the intent as it is.
        val screen = Robolectric.buildActivity(ValidationV1Activity::class.java,
            Intent(app, ValidationV1Activity::class.java).putExtra("stepper", stepper)
                .putExtra("idsession", "S-1").putExtra("pushID", "P-1").putExtra("pid", cnie)
                .putExtra("config", HashMap<String, String>())).setup().get()
        // The first step depends on the parcours: the tests pass 5 for CHANGE_MDP and 1 for
        // CHANGE_MAIL_TEL.
        reach(step)
        return screen
    }

    /**
     * takeIf yields null until the step matches exactly, so waiting for 3 fails if the screen
     * stays at 2.
     */
    private fun reach(step: Int) = waitFor("step $step") { SharedPreferenceManager.ETAPE_MAIL_TEL.takeIf { it == step } }

    private fun ValidationV1Activity.type(field: Int, text: String) = findViewById<EditText>(field).setText(text)
    private fun ValidationV1Activity.click(button: Int) = findViewById<Button>(button).performClick()
    /**
     * Both fields are filled before the single continue click, so the screen compares them on that
     * click.
     */
    private fun ValidationV1Activity.password(first: String, second: String) {
        type(R.id.editpassword, first)
        type(R.id.validatepassword, second)
        click(R.id.continu_mail_tel)
    }

    /**
     * Gives null when there is no toast yet or its view has no toast_text.
     */
    private fun toast(): String? = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.toast_text)?.text?.toString()

    /** CHANGE_MDP: the screen opens on the password, the server's basket takes the new one and the face capture follows */
    @Test
    fun theNewPasswordGoesToTheServerThenToTheFaceCapture() {
        val screen = open(ParcoursType.CHANGE_MDP, 5)
        screen.password("Nouveau#Mot2", "Nouveau#Mot2")
        val liveness = next()
        assertEquals("LivenessActivity", liveness.component!!.className.substringAfterLast('.'))
        assertEquals("Nouveau#Mot2", liveness.getStringExtra("password"))
        // The new password reaches the next screen both as an extra and in the server basket named
        // by basketId.
        assertEquals("Nouveau#Mot2", servers.app.basket(liveness.getStringExtra("basketId"), "password"))
    }

    /** CHANGE_MDP: a confirmation that differs sends nothing; the server refuses the current password; the screen stays on the password */
    @Test
    fun aPasswordIsRefusedBeforeAndByTheServer() {
        val screen = open(ParcoursType.CHANGE_MDP, 5)
        screen.password("Nouveau#Mot2", "Nouveau#Mot3")
        assertEquals(app.getString(R.string.toast_wrong_mdp), waitFor("mismatch") { toast() })
        // The mismatch is caught in the app: the server's log holds no registerpassword request.
        assertFalse(File("target/app-server/app-server.log").readText().contains("registerpassword"))
        screen.password(current, current)
        // The wait passes over the earlier mismatch toast, which can still be the latest one.
        assertEquals(app.getString(R.string.error_mdp), waitFor("refusal") { toast()?.takeIf { it != app.getString(R.string.toast_wrong_mdp) } })
        // screen.cookie names the screen's basket; a null password there means the server stored
        // nothing.
        assertNull(servers.app.basket(screen.cookie, "password"))
        assertNull(shadowOf(app).nextStartedActivity)
        // The screen is still on step 5, the password step.
        assertEquals(5, SharedPreferenceManager.ETAPE_MAIL_TEL)
    }

    /** CHANGE_MAIL_TEL: mail and phone each validated by the OTP the server sends, then the face capture follows */
    @Test
    fun theMailAndPhoneAreValidatedByTheirOtps() {
        val screen = open(ParcoursType.CHANGE_MAIL_TEL, 1)
        val mail = "sara.alami@example.ma"
        screen.type(R.id.editAddress, mail)
        screen.click(R.id.continu_mail_tel)
        // Reaching each step between clicks makes the next typing land on the field of the step
        // the screen has just moved to.
        reach(2)
        screen.type(R.id.code_otp, servers.app.otp("email", mail))
        screen.click(R.id.continu_mail_tel)
        reach(3)
        screen.type(R.id.editPhone, "0612345678")
        screen.click(R.id.continu_mail_tel)
        reach(4)
        // The phone is typed as 0612345678, yet the server's OTP is looked up for +212612345678,
        // so the screen sent the number with the country code.
        screen.type(R.id.code_otp, servers.app.otp("phone", "+212612345678"))
        screen.click(R.id.continu_mail_tel)
        val liveness = next()
        assertEquals("LivenessActivity", liveness.component!!.className.substringAfterLast('.'))
        val basket = liveness.getStringExtra("basketId")
        assertEquals(mail, servers.app.basket(basket, "email"))
        assertEquals("+212612345678", servers.app.basket(basket, "phone"))
    }

    /** CHANGE_MAIL_TEL: a wrong OTP is refused; skipping both mail and phone offers to start again at the mail */
    @Test
    fun aWrongOtpIsRefusedAndNothingToChangeStartsAgain() {
        val screen = open(ParcoursType.CHANGE_MAIL_TEL, 1)
        screen.type(R.id.editAddress, "sara.alami@example.ma")
        screen.click(R.id.continu_mail_tel)
        reach(2)
        val otp = servers.app.otp("email", "sara.alami@example.ma")
        // A code that surely differs from the sent one: 111111 when the sent code is 000000,
        // otherwise 000000.
        screen.type(R.id.code_otp, if (otp == "000000") "111111" else "000000")
        screen.click(R.id.continu_mail_tel)
        assertEquals(app.getString(R.string.wrong_OTP), waitFor("refusal") { toast() })
        assertEquals(2, SharedPreferenceManager.ETAPE_MAIL_TEL)
        assertNull(servers.app.basket(screen.cookie, "email"))

        // a new process: nothing typed, mail and phone skipped
        SharedPreferenceManager.ETAPE_MAIL_TEL = 0
        // A second screen in the same test, opened after the step number was reset just above.
        val empty = open(ParcoursType.CHANGE_MAIL_TEL, 1)
        empty.click(R.id.retry_ignore_mail_tel)
        // Skipping at step 1 goes to 3, past the OTP step 2.
        reach(3)
        empty.click(R.id.retry_ignore_mail_tel)
        val popup = waitFor("popup") { ShadowDialog.getLatestDialog() as? AlertDialog }
        assertNull(shadowOf(app).nextStartedActivity)
        popup.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        // With both skipped and nothing typed, a popup shows instead of a new screen, and its
        // negative button brings the screen back to step 1.
        reach(1)
    }
}
