/*
 * Drives the orchestrator screen under Robolectric through each way a web scenario can end. Each
 * test first checks the URL the screen loaded. It then hands a URL straight to the web view's
 * client, or calls onPageFinished by hand, and checks which screen the app starts next or which
 * error view it shows. All tests share the servers opened in start and closed in stop, and the
 * service binding registered in start must be in place before any orchestrator is built. The
 * enrolment tests chain orchestrator, validation and the fields of ValidationActivity, then read
 * the user back from the card SDK's enrol instance.
 */
package com.dramevik.portail_citoyen_android

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.os.Bundle
import android.os.ResultReceiver
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.dramevik.mw.service.SmartCardService
import com.dramevik.portail_citoyen_android.activities.NotifResultActivity
import com.dramevik.portail_citoyen_android.activities.OrchestratorActivity
import com.dramevik.portail_citoyen_android.activities.ValidationActivity
import com.dramevik.portail_citoyen_android.utils.ParcoursCnie
import com.dramevik.portail_citoyen_android.utils.ParcoursStep
import com.dramevik.portail_citoyen_android.utils.ParcoursStepChecker
import com.dramevik.portail_citoyen_android.utils.ParcoursType
import com.dramevik.portail_citoyen_android.utils.ReqToCore
import com.dramevik.portail_citoyen_android.utils.ReqToServer
import com.dramevik.portail_citoyen_android.utils.SharedPreferenceManager
import com.dramevik.portail_citoyen_android.utils.Utils
import com.jalravik.mph_bio_sdk.android.sdk.msc.error.BioCaptureHandlerError
import com.mivero.cardsdkandroid.IDKSDK
import com.mivero.cardsdkandroid.managers.SharedPreferenceManager as CardSdkPreferences
import com.mivero.cardsdkandroid.model.AFsResult
import com.mivero.cardsdkandroid.standin.IdMobileHost
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The steps behind the card SDK's web scenario (OrchestratorActivity): the orchestrator opened as
 * the screen before it opens it, the scenario's page loaded from the card SDK's host, then what the
 * app does when the page ends on one of the scenario's paths, against the stand-in servers; for an
 * enrolment, the validation screen that follows, on the enrolment that the orchestrator started.
 */
@RunWith(RobolectricTestRunner::class)
class OrchestratorStepsTest {
    /**
     * A getter rather than a stored value, so each call reads the application that Robolectric
     * made for the current test.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Set afresh in start for every test; because it is lateinit, reading it before start throws.
     */
    private lateinit var servers: StandInServers

    @Before
    fun start() {
        servers = standInServers()
        // Stores CLUF as true before any activity is created, so every test starts with that
        // preference already set.
        Utils.spmSetBool(SharedPreferenceManager.CLUF, true, app)
        // Granted on the shadow application, so any camera permission check made by the screens
        // under test sees it as allowed.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // the web connector that the orchestrator binds for the scenario's page
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, SmartCardService::class.java),
            Robolectric.setupService(SmartCardService::class.java).onBind(null))
    }

    @After
    fun stop() = servers.close()

    /**
     * Every orchestrator test starts at the SCC step with a V2 card; only the parcours varies.
     */
    private fun stepper(parcours: ParcoursType) =
        stepper(parcours, ParcoursStep.SCC, ParcoursCnie.CNIE_V2)

    /** the orchestrator as the app opens it, up to the scenario's page that the card SDK's host serves */
    private fun orchestrator(intent: Intent): OrchestratorActivity {
        // setup() takes the activity through create, start and resume, so the page load it
        // triggers is already under way when get returns.
        val screen = Robolectric.buildActivity(OrchestratorActivity::class.java, intent).setup().get()
        // lastLoadedUrl stays null until the web view is asked to load something, so this waits
        // until the screen has started the page.
        val url = waitFor("scenario's page") { shadowOf(screen.page).lastLoadedUrl }
        // The URL must carry the same ASID the screen holds, which ties the page to the
        // transaction that the servers are later told about; the URL itself is the assertion
        // message, so a failure shows it.
        assertTrue(url, url.contains("/login/scclogin?ASID=${screen.asid}&lang="))
        return screen
    }

    private val OrchestratorActivity.page get() = findViewById<WebView>(R.id.webView)

    /** the scenario's page goes on to a path of the card SDK's host; true when the app takes it over */
    private fun OrchestratorActivity.pageGoesTo(path: String): Boolean =
        shadowOf(page).webViewClient.shouldOverrideUrlLoading(page, "https://127.0.0.1:8443$path")

    /** the scenario of this parcours (with its operation code, if any) authenticates this holder at the app server, then its page ends on its complete path */
    private fun scenarioEndsFor(holder: String, parcours: ParcoursType, operationCode: String? = null): OrchestratorActivity {
        // operation_code is put even when null, so every scenario intent carries the key.
        val screen = orchestrator(Intent(app, OrchestratorActivity::class.java)
            .putExtra("stepper", stepper(parcours)).putExtra("operation_code", operationCode))
        // The holder is authenticated under the page's ASID before the complete path is sent, so
        // whatever the app asks the server when it takes that path over already finds the holder.
        assertTrue(servers.app.authenticate(screen.asid, holder))
        assertTrue(screen.pageGoesTo("/login/scccomplete"))
        return screen
    }

    /** AUTHENT by push: the result screen's button opens the scenario on the pushed transaction; its end opens the finish screen */
    @Test
    fun aPushedAuthenticationEndsOnTheFinishScreen() {
        // A fresh transaction created with IdMobileHost.AF_CARD_PIN; its ASID is what the push
        // carries to the result screen.
        val asid = servers.host.createTransaction(IdMobileHost.AF_CARD_PIN)
        val result = Robolectric.buildActivity(NotifResultActivity::class.java,
            Intent(app, NotifResultActivity::class.java).putExtra(NotifResultActivity.ASID_EXTRA_KEY, asid)).setup().get()
        // takeIf yields null while the button is disabled, so the click happens only after the
        // screen has enabled it.
        waitFor("SDK ready") { result.findViewById<Button>(R.id.start_authent).takeIf { it.isEnabled } }.performClick()
        // The intent the click started is used to build the orchestrator, as the system would.
        val screen = orchestrator(next())
        // The pushed ASID must reach the orchestrator unchanged through the result screen.
        assertEquals(asid, screen.asid)
        // The shadow web view loads nothing, so onPageFinished is called by hand with the URL it
        // was asked for; the screen then shows the web view, as the next line checks.
        shadowOf(screen.page).webViewClient.onPageFinished(screen.page, shadowOf(screen.page).lastLoadedUrl)
        assertEquals(View.VISIBLE, screen.page.visibility)
        assertTrue(screen.pageGoesTo("/login/scccomplete"))
        // Only the simple class name is compared: substringAfterLast('.') drops the package.
        assertEquals("FinnishActivity", next().component!!.className.substringAfterLast('.'))
    }

    /** AUTHENT by app link on a V2 card: the scenario runs on the link's transaction, as the detection hands it on */
    @Test
    fun anAppLinkRunsTheScenarioOnItsTransaction() {
        val asid = servers.host.createTransaction(IdMobileHost.AF_CARD_PIN)
        // ASID_NOTIF_EXTRA_KEY holds the literal string "null", not a null value, and the
        // transaction reaches the screen only inside the data JSON.
        val screen = orchestrator(Intent(app, OrchestratorActivity::class.java).putExtra("stepper", stepper(ParcoursType.AUTHENT))
            .putExtra("FOR_ENROLLMENT_KEY", false).putExtra("ASID_NOTIF_EXTRA_KEY", "null").putExtra("data", "{\"asid\":\"$asid\"}"))
        // The screen's ASID equals the one in the data JSON, so the "null" string in the
        // notification extra did not become the transaction.
        assertEquals(asid, screen.asid)
    }

    /** an operation code, as the server gives it for a holder whose card it has read and who chose a password */
    private fun operationCode(cnie: String): String {
        val cr = app.contentResolver
        // The first element of beginEnroll's reply is JSON whose session_id ties the barcode call
        // that follows to the same enrolment.
        val session = JSONObject(ReqToServer.beginEnroll(app, cr)[0]).getString("session_id")
        // The barcode is Base64 of a small JSON object: for AB123456 the JSON {"cnie":"AB123456"}
        // is encoded before it is sent.
        val barcode = java.util.Base64.getEncoder().encodeToString("{\"cnie\":\"$cnie\"}".toByteArray())
        ReqToServer.sendPDF417Data(barcode, session, app, cr)
        // The third element of initBasket's reply is the cookie that both later basket calls need,
        // so the password and the operation code land on the same basket.
        val cookie = ReqToCore.initBasket(cnie, "fr", app, cr)[2]
        ReqToCore.setOrValidateValueInBasket("Tr3s-Sur!", cookie, "fr", "macnie/v1/reader/basket/registerpassword", app, cr)
        // The reply's first element is JSON holding operationCode.
        return JSONObject(ReqToCore.getOperationCode(cookie, "fr", "macnie/v1/reader/basket/operationcode", app, cr)[0]).getString("operationCode")
    }

    /** CODE_OPERATION: once the card's scenario has authenticated its holder, the server confirms the operation and the finish screen tells its type */
    @Test
    fun anOperationIsConfirmedAfterTheScenario() {
        // The code is made for AB123456 and the same holder then ends the scenario, unlike
        // anOperationIsRefusedForAnotherHolder, where another card ends it.
        val code = operationCode("AB123456")
        scenarioEndsFor("AB123456", ParcoursType.CODE_OPERATION, code)
        val finish = next()
        assertEquals("FinnishActivity", finish.component!!.className.substringAfterLast('.'))
        assertEquals("userenroll", finish.getStringExtra("type"))
        // the server has used the code: it opens no other transaction for it
        assertEquals("404", ReqToServer.getAsidForAuthent(code, app, app.contentResolver)[1])
    }

    /** the validation screen that an enrolment's scenario opens at its end, on the enrolment the orchestrator started at the card SDK's host */
    private fun validation(parcours: ParcoursType): ValidationActivity {
        // No holder is authenticated at the app server here, unlike in scenarioEndsFor; the
        // enrolment flag alone leads the complete path to validation.
        val screen = orchestrator(Intent(app, OrchestratorActivity::class.java)
            .putExtra("stepper", stepper(parcours)).putExtra("FOR_ENROLLMENT_KEY", true))
        assertTrue(screen.pageGoesTo("/login/scccomplete"))
        val validation = next()
        assertEquals("ValidationActivity", validation.component!!.className.substringAfterLast('.'))
        // The stepper travels as a Serializable ParcoursStepChecker and must keep the parcours the
        // orchestrator was given.
        assertEquals(parcours, (validation.getSerializableExtra("stepper") as ParcoursStepChecker).parcours)
        // The intent the orchestrator started is used to build the validation activity, as the
        // system would.
        return Robolectric.buildActivity(ValidationActivity::class.java, validation).setup().get()
    }

    /** waits for the validation step whose title (a view) shows this text, ready to be sent */
    private fun ValidationActivity.at(title: Int, text: Int) = waitFor(app.getString(text)) {
        // The title is looked up with ?. because findViewById gives null while the step's layout
        // lacks it; requiring the send button to be visible and enabled keeps typing off a step
        // the screen is still preparing.
        findViewById<TextView>(title)?.takeIf { it.text.toString() == app.getString(text) && sendButton.visibility == View.VISIBLE && sendButton.isEnabled }
    }

    private val ValidationActivity.sendButton get() = findViewById<Button>(R.id.validate_step)

    /** at the step with this title, types the value (read once the step shows) in its field and sends it */
    private fun ValidationActivity.send(title: Int, text: Int, field: Int, value: () -> String) {
        // at returns only once the step shows, and value() is called after it, so an OTP lambda
        // reads a code that the host sent on the previous send.
        at(title, text)
        findViewById<EditText>(field).setText(value())
        sendButton.performClick()
    }

    /** types the password twice, once the host's password policy has come and the password passes it, and sends it */
    private fun ValidationActivity.password(pwd: String) {
        // Polling until the first field exists means the password step's layout is in place before
        // anything is typed.
        waitFor("password step") { findViewById<EditText>(R.id.mdp_value_1) }.setText(pwd)
        // The second field is set again on every pass of the wait, so the screen rechecks it after
        // the policy arrives; pwdValue differs from pwd until then.
        waitFor("password passing the policy") { findViewById<EditText>(R.id.mdp_value_2).setText(pwd); pwdValue?.takeIf { it == pwd } }
        sendButton.performClick()
    }

    /** the enrolment's user (status, then each id's value and status) as the card SDK's host gives it */
    private fun enrolledUser(): List<String> {
        var afs: AFsResult? = null
        // getUserAfs answers through a callback: afs is captured there and polled below, and
        // getOrThrow rethrows a failed result inside the callback.
        IDKSDK.getEnrollInstance().getUserAfs { afs = it.getOrThrow().userAFs }
        // Each id becomes "TYPE value STATUS" after the user's status, giving for example
        // listOf("ACTIVE", "EMAIL <mail> ACTIVATED").
        return waitFor("user's ids") { afs }.let { listOf(it.userStatus) + it.afs.map { id -> "${id.type} ${id.value} ${id.status}" } }
    }

    private val mail = "sara.alami@example.ma"

    /** INSCRIPTION on a V2 card: the push token enrolled, the mail then the phone validated by the OTPs the host sent, the password set, then the finish screen */
    @Test
    fun anEnrolmentValidatesMailPhoneAndPassword() {
        // Mobile_Id is removed first, so the check at the end shows that this enrolment wrote a
        // new one rather than one left by an earlier test.
        CardSdkPreferences.getInstance(app).removeValue("Mobile_Id")
        val screen = validation(ParcoursType.INSCRIPTION)
        screen.send(R.id.validate_method_title, R.string.validate_method_email, R.id.updateAfs_et) { mail }
        screen.send(R.id.validate_opt_title, R.string.validate_method_email, R.id.otp_value_et) { servers.host.otpSentTo(mail) }
        screen.send(R.id.validate_method_title, R.string.validate_method_phone, R.id.updateAfs_et) { "0612345678" }
        // The phone is typed in the local form 0612345678, but the host sent the OTP to
        // +212612345678, so the screen must have replaced the leading 0 with the country code.
        screen.send(R.id.validate_opt_title, R.string.validate_method_phone, R.id.otp_value_et) { servers.host.otpSentTo("+212612345678") }
        screen.password("Tr3s-Sur!")
        val finish = next()
        assertEquals("FinnishActivity", finish.component!!.className.substringAfterLast('.'))
        assertTrue(finish.getBooleanExtra("COME_FROM_ENROLL_EXTRA_KEY", false))
        // The status is ACTIVE once the password is set; the tests that end before a password is
        // accepted see SELFCREATED.
        assertEquals(listOf("ACTIVE", "EMAIL $mail ACTIVATED", "PHONENUMBER +212612345678 ACTIVATED"), enrolledUser())
        assertTrue(CardSdkPreferences.getInstance(app).getString("Mobile_Id", "").isNotEmpty())
    }

    /** INSCRIPTION: a wrong OTP is refused and the screen stays on it; with the mail validated and the phone skipped, the host refuses a password holding the mail's login */
    @Test
    fun aWrongOtpAndAPasswordHoldingTheLoginAreRefused() {
        val screen = validation(ParcoursType.INSCRIPTION)
        screen.send(R.id.validate_method_title, R.string.validate_method_email, R.id.updateAfs_et) { mail }
        // Picks a code that surely differs from the real one: 111111 when the real code is 000000,
        // otherwise 000000.
        screen.send(R.id.validate_opt_title, R.string.validate_method_email, R.id.otp_value_et) { if (servers.host.otpSentTo(mail) == "000000") "111111" else "000000" }
        // The error_bad_otp popup is dismissed, and the real OTP is then sent on the same step.
        popup(R.string.error_bad_otp).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        screen.send(R.id.validate_opt_title, R.string.validate_method_email, R.id.otp_value_et) { servers.host.otpSentTo(mail) }
        // Waiting for the phone step first makes the skip act on it and not on the mail step.
        screen.at(R.id.validate_method_title, R.string.validate_method_phone)
        screen.findViewById<Button>(R.id.ignore_step).performClick()
        screen.password("Sara.Alami1!")
        popup(R.string.password_contains_login)
        // No activity started and the user is still SELFCREATED, so the refused password left the
        // enrolment unfinished while the mail stayed activated.
        assertNull(shadowOf(app).nextStartedActivity)
        assertEquals(listOf("SELFCREATED", "EMAIL $mail ACTIVATED"), enrolledUser())
    }

    /** CHANGE_MAIL_TEL on a V2 card: the mail skipped, the phone validated by its OTP, then the finish screen */
    @Test
    fun aPhoneChangeIsValidatedByItsOtp() {
        val screen = validation(ParcoursType.CHANGE_MAIL_TEL)
        // The screen opens on the mail step; it is awaited before the skip so that the click acts
        // on it.
        screen.at(R.id.validate_method_title, R.string.validate_method_email)
        screen.findViewById<Button>(R.id.ignore_step).performClick()
        screen.send(R.id.validate_method_title, R.string.validate_method_phone, R.id.updateAfs_et) { "0612345678" }
        screen.send(R.id.validate_opt_title, R.string.validate_method_phone, R.id.otp_value_et) { servers.host.otpSentTo("+212612345678") }
        val finish = next()
        assertEquals("FinnishActivity", finish.component!!.className.substringAfterLast('.'))
        // The finish intent carries the stepper moved on to FINISH_V2.
        assertEquals(ParcoursStep.FINISH_V2, (finish.getSerializableExtra("stepper") as ParcoursStepChecker).step)
        // The skipped mail adds no id, so only the phone is listed, and the status stays
        // SELFCREATED.
        assertEquals(listOf("SELFCREATED", "PHONENUMBER +212612345678 ACTIVATED"), enrolledUser())
    }

    /** CHANGE_MDP on a V2 card: the screen opens on the password, which the host sets, then the finish screen */
    @Test
    fun aPasswordChangeIsSetAtTheHost() {
        // No step is awaited first: this parcours opens on the password step, and password waits
        // for its field itself.
        validation(ParcoursType.CHANGE_MDP).password("Nouveau#Mot2")
        val finish = next()
        assertEquals("FinnishActivity", finish.component!!.className.substringAfterLast('.'))
        assertEquals("ACTIVE", enrolledUser()[0])
    }

    /** the error screen's message, while it shows */
    private fun OrchestratorActivity.error(): String? = findViewById<View>(R.id.errorView).takeIf { it.visibility == View.VISIBLE }
        ?.let { findViewById<TextView>(R.id.desc_cancel).text.toString() }

    /** the scenario's own pages stay in the web view; its abort path shows the error screen, whose cancel goes home */
    @Test
    fun anAbortedScenarioShowsTheErrorScreen() {
        val screen = orchestrator(Intent(app, OrchestratorActivity::class.java).putExtra("stepper", stepper(ParcoursType.INSCRIPTION)))
        // A path that belongs to the scenario itself returns false, so the web view keeps it and
        // no error shows.
        assertFalse(screen.pageGoesTo("/login/scclogin/pin"))
        assertNull(screen.error())
        assertTrue(screen.pageGoesTo("/login/sccabort?errorMessage=E_CARD"))
        // The error view appears asynchronously after the abort path is taken over, hence the
        // wait.
        waitFor("error screen") { screen.error() }
        screen.findViewById<Button>(R.id.cancel_error_button).performClick()
        assertEquals("MainActivity", next().component!!.className.substringAfterLast('.'))
    }

    /** a transaction that the card SDK's host doesn't know stops the orchestrator on its error screen, before any page */
    @Test
    fun anUnknownTransactionStopsOnTheErrorScreen() {
        // No stepper and an ASID that the host doesn't know: the screen asks the host and stops
        // before loading any page.
        val screen = Robolectric.buildActivity(OrchestratorActivity::class.java,
            Intent(app, OrchestratorActivity::class.java).putExtra("ASID_NOTIF_EXTRA_KEY", "T-unknown")).setup().get()
        // The wait also requires non-empty text, since the error view can show before its message
        // is set; the message carries the status the host returned.
        assertEquals("The server return status: 2", waitFor("error screen") { screen.error()?.takeIf { it.isNotEmpty() } })
        assertEquals(app.getString(R.string.not_CNIEV2_title), screen.findViewById<TextView>(R.id.desc_error).text.toString())
        // A null lastLoadedUrl means the web view was never asked to load a page.
        assertNull(shadowOf(screen.page).lastLoadedUrl)
    }

    /** CODE_OPERATION with the card of another holder: the server refuses the operation, which stays unused */
    @Test
    fun anOperationIsRefusedForAnotherHolder() {
        val code = operationCode("AB123456")
        // The code was made for AB123456, but CD654321 is the holder who ends the scenario.
        val screen = scenarioEndsFor("CD654321", ParcoursType.CODE_OPERATION, code)
        assertEquals(app.getString(R.string.wrongcitizen_code_op), waitFor("error screen") { screen.error() })
        // The retry button is hidden asynchronously, hence the wait for INVISIBLE.
        waitFor("retry hidden") { screen.findViewById<Button>(R.id.retry_button).takeIf { it.visibility == View.INVISIBLE } }
        // 200 shows the server still opens a transaction for the code, so the refusal left it
        // unused; compare with the 404 in anOperationIsConfirmedAfterTheScenario.
        assertEquals("200", ReqToServer.getAsidForAuthent(code, app, app.contentResolver)[1])
    }

    /** CHANGE_PIN with a request that the server no longer holds: the error screen, and the phone forgets the request */
    @Test
    fun aPukRequestUnknownToTheServerIsForgotten() {
        // Seeds one stored request as a string of five comma-joined fields; the server knows none
        // of it.
        Utils.spmSetString("", "0000000099,sessionId,14 déc. 2026,CREATE_PIN,old", app)
        val screen = scenarioEndsFor("AB123456", ParcoursType.CHANGE_PIN)
        // Polls until the stored request reads back cleared, which the scenario's end must bring
        // about.
        waitFor("request forgotten") { Utils.spmGetString("", "", app).takeIf { it.isEmpty() } }
        assertEquals(app.getString(R.string.error_validation), waitFor("error screen") { screen.error() })
    }

    /** the scenario's page asks, through the web connector, for a face capture without the card's photo: it gets an init error and no capture starts */
    @Test
    fun aCaptureWithoutTheCardsPhotoIsRefused() {
        val screen = orchestrator(Intent(app, OrchestratorActivity::class.java).putExtra("stepper", stepper(ParcoursType.AUTHENT)))
        // takeIf passes over a started service without the receiver extra, so the wait ends on the
        // web connector's start.
        val connector = waitFor("web connector's start") { shadowOf(app).nextStartedService?.takeIf { it.hasExtra("receiver") } }
        // Sends the command through the connector's receiver as the page would: FACE_AUTHENTICATE
        // with empty data, that is, without the card's photo.
        connector.getParcelableExtra<ResultReceiver>("receiver")!!
            .send(Activity.RESULT_OK, Bundle().apply { putString("command", "FACE_AUTHENTICATE"); putString("data", "") })
        // The answer is a broadcast whose action names the command; last picks the newest one.
        val answer = shadowOf(app).broadcastIntents.last { it.action == "android.intent.action.FACE_AUTHENTICATE" }
        assertFalse(answer.getBooleanExtra("success", true))
        // The default of 0 makes a missing code extra fail against MSC_ERR_INIT's value.
        assertEquals(BioCaptureHandlerError.MSC_ERR_INIT.mscValue, answer.getIntExtra("code", 0))
        // No fragment has been added, so no capture screen was started.
        assertTrue(screen.supportFragmentManager.fragments.isEmpty())
    }
}
