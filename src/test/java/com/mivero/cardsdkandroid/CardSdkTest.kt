/*
 * Drives the card SDK end to end under Robolectric against an IdMobileHost reached over HTTPS,
 * checking flows, results and error codes. Calls that answer through a completion handler go
 * through call, which blocks on a latch until the handler fires. Card reads go through readCard,
 * which hands a StandInCard to the StandInIsoDep shadow, enables NFC and dispatches a tag to a
 * ReaderActivity. PIN entry goes through type, which clicks keys on the SDK's keyboard. Singletons
 * such as Configuration, SessionDatas and CardStatus outlive a single test; initTheSdk re-runs
 * init before each test, so a test that points the SDK elsewhere does not carry that over.
 */
package com.mivero.cardsdkandroid

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.nfc.NfcAdapter
import android.os.Bundle
import android.widget.GridView
import com.dramevik.mw.service.SmartCardServiceTest
import com.mivero.cardsdkandroid.activities.AuthentExtActivity
import com.mivero.cardsdkandroid.card.CardStatus
import com.mivero.cardsdkandroid.config.Configuration
import com.mivero.cardsdkandroid.exceptions.IDMobileException
import com.mivero.cardsdkandroid.keyboard.KeyboardActivity
import com.mivero.cardsdkandroid.keyboard.adapters.PinAdapter
import com.mivero.cardsdkandroid.managers.SharedPreferenceManager
import com.mivero.cardsdkandroid.model.IDKResponse
import com.mivero.cardsdkandroid.model.IDKTransaction
import com.mivero.cardsdkandroid.model.internal.CardError
import com.mivero.cardsdkandroid.model.internal.SessionDatas
import com.mivero.cardsdkandroid.nativeInterfaces.AndroidEnv
import com.mivero.cardsdkandroid.standin.IdMobileHost
import com.mivero.cardsdkandroid.standin.IdMobileHost.AF_CARD_ACCESS
import com.mivero.cardsdkandroid.standin.IdMobileHost.AF_CARD_PIN
import com.mivero.cardsdkandroid.standin.StandInCard
import com.mivero.cardsdkandroid.utils.IDKFlow
import com.mivero.cardsdkandroid.utils.OTPType
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.net.InetSocketAddress
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import javax.net.ssl.HttpsURLConnection
import org.json.JSONObject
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
import org.robolectric.shadows.ShadowProcess

/** The card SDK as the app calls it, against the stand-in host, engine and card. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [StandInIsoDep::class])
class CardSdkTest {

    companion object {
        const val CAN = "123456"
        const val MRZ = "IDMAR<<AB123456<<<"
        const val HOLDER = """{"Surname":"BENALI","GivenNames":"INES","DocumentNumber":"AB123456"}"""
        /**
         * Caches one IdMobileHost for the whole run, because JUnit makes a new test instance for
         * each test; the instance property below reads it.
         */
        private var host: IdMobileHost? = null
    }

    private lateinit var host: IdMobileHost
    private val app get() = RuntimeEnvironment.getApplication()

    /** what an SDK call hands its completion handler */
    private fun <T> call(block: ((Result<T>) -> Unit) -> Unit): Result<T> {
        // Gives block a handler that saves the result and then releases the latch, and waits up to
        // 20 seconds, so it works whether the SDK answers on this thread or another. The result is
        // set before the release, so it is never null once the wait succeeds.
        val done = CountDownLatch(1)
        var result: Result<T>? = null
        block { result = it; done.countDown() }
        assertTrue("no answer", done.await(20, TimeUnit.SECONDS))
        return result!!
    }

    /**
     * Expects a failed result and returns the SDK's negative error number, such as -401 below.
     */
    private fun code(result: Result<*>) = (result.exceptionOrNull() as IDMobileException).code

    @Before
    fun initTheSdk() {
        // Utils.isLibsLoaded reads this process's memory map
        ShadowProcess.setPid(ProcessHandle.current().pid().toInt())
        // The host is created once with the card-access and PIN factors and reused by the later
        // tests.
        host = Companion.host ?: IdMobileHost(AF_CARD_ACCESS, AF_CARD_PIN).also { Companion.host = it }
        // HttpsURLConnection then trusts the host's certificate, and also the oneAnswerHost
        // servers, which use the same SSL context.
        HttpsURLConnection.setDefaultSSLSocketFactory(host.sslContext().socketFactory)
        // Runs before every test, so a test that points init at another domain leaves the next
        // test on the host again.
        assertTrue(call<Int> { IDKSDK.init("""{"server_domain":"${host.domain()}"}""", it) }.isSuccess)
    }

    /** the app's screen that reads the card, on AuthentExtActivity */
    class ReaderActivity : AuthentExtActivity() {
        val done = CountDownLatch(1)
        var result: String? = null
        var error: Long? = null
        /**
         * Every status message id, in the order the SDK reported them.
         */
        val shown = mutableListOf<Int>()

        override fun onCreate(savedInstanceState: Bundle?) {
            // Set before super.onCreate so the theme is in place when the activity builds its
            // views.
            setTheme(androidx.appcompat.R.style.Theme_AppCompat)
            super.onCreate(savedInstanceState)
        }

        fun listen() = startNFCListening()
        /**
         * Either the result or the error releases done, so the wait in readCard ends on both
         * outcomes.
         */
        override fun onReadCardFinnish(result: String) { this.result = result; done.countDown() }
        override fun onReadCardError(cardErrorCode: Long) { error = cardErrorCode; done.countDown() }
        override fun onStatusUpdated(messageId: Int) { shown.add(messageId) }
    }

    /** the holder puts the card on the phone while the reader screen listens */
    private fun readCard(card: StandInCard, pausedOnce: Boolean = false): ReaderActivity {
        // The StandInIsoDep shadow talks to this card when the SDK opens the tag.
        StandInIsoDep.card = card
        // Without the NFC feature there is no default adapter to enable and dispatch to.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_NFC, true)
        val screen = Robolectric.buildActivity(ReaderActivity::class.java).setup()
        val reader = screen.get()
        val adapter = NfcAdapter.getDefaultAdapter(reader)
        shadowOf(adapter).setEnabled(true)
        reader.listen()
        // Pausing and resuming before the tag arrives checks that listening restarts on resume.
        if (pausedOnce) screen.pause().resume()
        shadowOf(adapter).dispatchTagDiscovered(SmartCardServiceTest.tag())
        // Waits for the read to finish or fail; the caller checks whether result or error was set.
        assertTrue("no end of read", reader.done.await(20, TimeUnit.SECONDS))
        return reader
    }

    /** the holder types keys on the SDK's keyboard, by their labels */
    private fun type(vararg labels: String): KeyboardActivity {
        val keyboard = Robolectric.buildActivity(KeyboardActivity::class.java, Intent(app, KeyboardActivity::class.java)).setup().get()
        val grid = keyboard.findViewById<GridView>(R.id.a_grid_view)
        val keys = grid.adapter as PinAdapter
        for (label in labels) {
            // Finds the first key whose text equals the label, so tests name keys instead of
            // positions; a label with no key throws NoSuchElementException.
            val position = (0 until keys.count).first { keys.getItem(it).text == label }
            keys.getView(position, null, grid).performClick()
        }
        return keyboard
    }

    private fun card(pin: String = "1234") = StandInCard(CAN, MRZ, pin, HOLDER)

    /** a host on the stand-in's certificate that gives every request this answer; it keeps each request's method */
    private fun oneAnswerHost(answer: String, methods: MutableList<String> = mutableListOf()): String {
        // Port 0 lets the system pick a free port, which is read back for the returned domain.
        val server = HttpsServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.httpsConfigurator = HttpsConfigurator(host.sslContext())
        // Each request's method is recorded before the fixed 200 answer is sent.
        server.createContext("/") { ex ->
            methods.add(ex.requestMethod)
            val body = answer.toByteArray()
            ex.sendResponseHeaders(200, body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
        server.start()
        return "127.0.0.1:${server.address.port}"
    }

    @Test
    fun initReadsTheHostFromTheJsonConfiguration() {
        assertEquals("https://${host.domain()}", Configuration.instance.host)
        // A configuration without server_domain is refused with -401 and keeps the host from the
        // last good init.
        assertEquals(-401, code(call<Int> { IDKSDK.init("""{"lang":"fr"}""", it) }))
        assertEquals("https://${host.domain()}", Configuration.instance.host)
    }

    @Test
    fun enrolRunsTheHostsCardScenarioOverNfc() {
        val enroll = IDKSDK.getEnrollInstance()
        // Enrolment moves step by step: after start the flow asks for CAN or MRZ, after the CAN
        // for a PIN, after the typed PIN for the card read, and after the read it ends.
        assertTrue(call<IDKResponse> { enroll.startEnroll(app, it) }.isSuccess)
        assertEquals(IDKFlow.NEED_CAN_OR_MRZ, enroll.getFlow())
        assertTrue(call<IDKResponse> { enroll.executeFlow(null, mapOf("CAN" to CAN), it) }.isSuccess)
        assertEquals(IDKFlow.NEED_PIN_OR_FINGERPRINT, enroll.getFlow())
        // The PIN typed here, 1234, matches the default PIN of card(), so the read below succeeds.
        val keyboard = type("1", "2", "3", "4")
        assertEquals(Activity.RESULT_OK, shadowOf(keyboard).resultCode)
        assertEquals(IDKFlow.READ_CARD, enroll.getFlow())

        val reader = readCard(card())
        val read = JSONObject(reader.result!!)
        assertEquals(CardError.OK.code, read.getLong("hintCode"))
        assertEquals("BENALI", read.getJSONObject("cardData").getString("Surname"))
        // The reader must report exactly these status ids, in this order.
        assertEquals(listOf(2, 2, 3, 4, 4), reader.shown)
        assertEquals(IDKFlow.END_FLOW, enroll.getFlow())
    }

    @Test
    fun authenticatesTheTransactionOfAPush() {
        // The host makes a transaction with only the PIN factor and returns its asid, which the
        // push carries.
        val asid = host.createTransaction(AF_CARD_PIN)
        val push = IDKTransaction.Builder().fromMap(mapOf("notificationType" to "authent", "asid" to asid)).build()
        val sdk = IDKSDK.getAuthentInstance()
        val started = call<IDKResponse> { sdk.startAuthent(app, push.asid!!, it) }.getOrThrow()
        assertEquals(1, started.authStatus)
        assertEquals(listOf(AF_CARD_PIN), started.selectedAF!!.toList())
        // no access code in this suite: the PIN comes first
        assertEquals(IDKFlow.NEED_PIN_OR_FINGERPRINT, sdk.getFlow())
        // An asid the host does not know fails with a message ending in the host's status.
        assertTrue(call<IDKResponse> { sdk.startAuthent(app, "unknown", it) }.exceptionOrNull()!!.message!!.endsWith("status: 2"))
    }

    @Test
    fun aTransactionWithoutFactorSuiteEndsInAnError() {
        // Every request gets a success status with an empty AFSuiteConfigs, so there is no factor
        // suite to run.
        val domain = oneAnswerHost("""{"Status":0,"SessionID":"s1","AFSuiteConfigs":[]}""")
        call<Int> { IDKSDK.init("""{"server_domain":"$domain"}""", it) }.getOrThrow()
        assertTrue(call<IDKResponse> { IDKSDK.getAuthentInstance().startAuthent(app, "a1", it) }.isFailure)
    }

    @Test
    fun validatesTheUsersMailByOtpAndGivesTheAfs() {
        val enroll = IDKSDK.getEnrollInstance()
        call<IDKResponse> { enroll.startEnroll(app, it) }.getOrThrow()
        val mail = "ines.benali@example.org"
        call<IDKResponse> { enroll.sendOTP(OTPType.EMAIL, mail, "fr", it) }.getOrThrow()
        // otpSentTo gives the code the host sent to that address, as the holder would read it.
        call<IDKResponse> { enroll.validateOTP(OTPType.EMAIL, host.otpSentTo(mail), it) }.getOrThrow()
        val afs = call<IDKResponse> { enroll.getUserAfs(it) }.getOrThrow().userAFs!!
        assertEquals("SELFCREATED", afs.userStatus)
        assertEquals(listOf("EMAIL ACTIVATED $mail"), afs.afs.map { "${it.type} ${it.status} ${it.value}" })
    }

    @Test
    fun setsAPasswordThatKeepsThePolicy() {
        val enroll = IDKSDK.getEnrollInstance()
        call<IDKResponse> { enroll.startEnroll(app, it) }.getOrThrow()
        val policy = call<IDKResponse> { enroll.getPasswordPolicy(it) }.getOrThrow().pwdPolicy!!
        // The policy fields in order: minimum and maximum length, the minimum counts of
        // upper-case, lower-case, digit and special characters, and the maximum repeat count.
        assertEquals(listOf(8, 32, 1, 1, 1, 1, 2), with(policy) { listOf(minLength, maxLength, minUpperCase, minLowerCase, minNumber, minCharSpecial, maxRepeatChar) })
        // Carte-2026x keeps the policy: 11 characters, between 8 and 32, with an upper-case C,
        // lower-case letters, digits and the special character '-'.
        assertTrue(call<IDKResponse> { enroll.setPassword("Carte-2026x", it) }.isSuccess)
    }

    @Test
    fun givesTheTermsOfUse() {
        val cluf = call<IDKResponse> { IDKSDK.getEnrollInstance().getTermsAndConditions("fr", it) }.getOrThrow().clufData!!
        assertEquals("TEXT", cluf.format)
        assertTrue(cluf.text.startsWith("Conditions générales"))
    }

    @Test
    fun enrolsAndUnenrolsThePushToken() {
        val enroll = IDKSDK.getEnrollInstance()
        call<IDKResponse> { enroll.startEnroll(app, it) }.getOrThrow()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        call<IDKResponse> { enroll.enrollNotif(activity, "push-token-1", it) }.getOrThrow()
        val prefs = SharedPreferenceManager.getInstance(activity)
        assertTrue(prefs.getString(SharedPreferenceManager.MOBILE_ID_KEY, "").isNotEmpty())
        call<IDKResponse> { enroll.unEnrollNotif(activity, it) }.getOrThrow()
        assertEquals("", prefs.getString(SharedPreferenceManager.MOBILE_ID_KEY, ""))
    }

    @Test
    fun hostStatusesMapToExceptionCodes() {
        val enroll = IDKSDK.getEnrollInstance()
        call<IDKResponse> { enroll.startEnroll(app, it) }.getOrThrow()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Each password is paired with the code the SDK must report for it, and the password is
        // the assertion message, so a failure names it.
        mapOf(
            "Sh1!a" to -601, "carte-2026x" to -603, "CARTE-2026X" to -604, "Carte-deux" to -605,
            "Carte2026x" to -606, "Caaarte-2026" to -608
        ).forEach { (pwd, expected) -> assertEquals(pwd, expected, code(call<IDKResponse> { enroll.setPassword(pwd, it) })) }
        call<IDKResponse> { enroll.setPassword("Carte-2026x", it) }.getOrThrow()
        // Setting the same password a second time fails with its own code.
        assertEquals(-610, code(call<IDKResponse> { enroll.setPassword("Carte-2026x", it) }))

        call<IDKResponse> { enroll.sendOTP(OTPType.PHONENUMBER, "+212600000000", "fr", it) }.getOrThrow()
        // A wrong code for an OTP that was sent and a malformed mail address map to different
        // codes.
        assertEquals(-501, code(call<IDKResponse> { enroll.validateOTP(OTPType.PHONENUMBER, "none", it) }))
        assertEquals(-500, code(call<IDKResponse> { enroll.sendOTP(OTPType.EMAIL, "not a mail", "fr", it) }))

        call<IDKResponse> { enroll.enrollNotif(activity, "a", it) }.getOrThrow()
        call<IDKResponse> { enroll.enrollNotif(activity, "b", it) }.getOrThrow()
        // Two push tokens are accepted; the third is refused.
        assertEquals(-510, code(call<IDKResponse> { enroll.enrollNotif(activity, "c", it) }))

        // no host behind the configured domain: a network error
        call<Int> { IDKSDK.init("""{"server_domain":"127.0.0.1:1"}""", it) }.getOrThrow()
        assertEquals(-400, code(call<IDKResponse> { enroll.getUserAfs(it) }))
    }

    @Test
    fun cardErrorsSendTheFlowBackToTheirStep() {
        val sdk = IDKSDK.getAuthentInstance()
        call<IDKResponse> { sdk.startAuthent(app, host.createTransaction(AF_CARD_ACCESS, AF_CARD_PIN), it) }.getOrThrow()
        // Values written straight into the session data are the ones the read uses, so the
        // keyboard steps are skipped.
        val data = SessionDatas.instance.datas

        data.putAll(mapOf("CAN" to "000000", "PIN" to "1234"))
        // A wrong CAN fails the read and sends the flow back to the CAN or MRZ step.
        assertEquals(CardError.BAD_CAN_OR_MRZ.code, readCard(card()).error)
        assertEquals(IDKFlow.NEED_CAN_OR_MRZ, sdk.getFlow())

        data.putAll(mapOf("CAN" to CAN, "PIN" to "9999"))
        // The same card object is read three times, so its wrong-PIN count carries over: the first
        // read reports BAD_PIN and the third PIN_BLOCKED.
        val card = card()
        assertEquals(CardError.BAD_PIN.code, readCard(card).error)
        assertEquals(IDKFlow.NEED_PIN_OR_FINGERPRINT, sdk.getFlow())
        readCard(card)
        assertEquals(CardError.PIN_BLOCKED.code, readCard(card).error)

        // After remove the card no longer answers, so the connection is reported lost.
        card.remove()
        assertEquals(CardError.CARD_CONNECTION_LOST.code, readCard(card).error)
    }

    @Test
    fun theReaderListensAgainAfterAPause() {
        call<IDKResponse> { IDKSDK.getAuthentInstance().startAuthent(app, host.createTransaction(AF_CARD_ACCESS, AF_CARD_PIN), it) }.getOrThrow()
        SessionDatas.instance.datas.putAll(mapOf("CAN" to CAN, "PIN" to "1234"))
        assertEquals(CardError.OK.code, JSONObject(readCard(card(), pausedOnce = true).result!!).getLong("hintCode"))
    }

    @Test
    fun aCardWithoutHistoricalBytesConnects() {
        // A null from historicalBytes must not stop the connection.
        StandInIsoDep.card = object : StandInCard(CAN, MRZ, "1234", HOLDER) { override fun historicalBytes(): ByteArray? = null }
        // Disconnecting first makes setTag start with no connection, so isConnected reflects this
        // tag only.
        CardStatus.instance.disconnectFromCard()
        CardStatus.instance.setTag(SmartCardServiceTest.tag())
        assertTrue(CardStatus.instance.isConnected())
        CardStatus.instance.disconnectFromCard()
    }

    @Test
    fun getRequestsAreSentAsGet() {
        val methods = mutableListOf<String>()
        val domain = oneAnswerHost("""{"Status":0}""", methods)
        call<Int> { IDKSDK.init("""{"server_domain":"$domain"}""", it) }.getOrThrow()
        // Sent with method GET and an empty body; the server must record exactly one GET.
        AndroidEnv.INSTANCE.sendMessage("", "/api/authentication/afm/pwd/policy/pfcp", "", null, "GET")
        assertEquals(listOf("GET"), methods)
    }

    @Test
    fun keyboardClearsAndCancels() {
        // Cleared so that the PIN checked below comes only from this typing.
        SessionDatas.instance.datas.clear()
        // Effacer discards the keys typed before it, so only 3, 4, 5 and 6 form the stored PIN.
        type("1", "2", "Effacer", "3", "4", "5", "6")
        assertEquals("3456", SessionDatas.instance.datas["PIN"])
        // Annuler finishes the keyboard with RESULT_CANCELED even after a digit was typed.
        val cancelled = type("7", "Annuler")
        assertTrue(cancelled.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).resultCode)
    }
}
