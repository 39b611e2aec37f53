/*
 * Drives the app's screens under Robolectric as a person would: each test sets the preferences it
 * needs, builds an activity, clicks its views, then checks the next started activity, what got
 * stored, or which notification was posted. A fresh set of servers is opened before each test and
 * closed after it. Some tests close them early to see the app with nothing answering. The two
 * private helpers let a test follow a chain of screens: take the intent an activity started, open
 * it as a live activity, and read the texts it shows.
 */
package com.dramevik.portail_citoyen_android

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import com.dramevik.portail_citoyen_android.activities.ChoixCNIEActivity
import com.dramevik.portail_citoyen_android.activities.ClufActivity
import com.dramevik.portail_citoyen_android.activities.HelpActivity
import com.dramevik.portail_citoyen_android.activities.MainActivity
import com.dramevik.portail_citoyen_android.activities.NotifResultActivity
import com.dramevik.portail_citoyen_android.activities.SplashActivity
import com.dramevik.portail_citoyen_android.utils.FirebaseUtils
import com.dramevik.portail_citoyen_android.utils.ParcoursCnie
import com.dramevik.portail_citoyen_android.utils.ParcoursStep
import com.dramevik.portail_citoyen_android.utils.ParcoursStepChecker
import com.dramevik.portail_citoyen_android.utils.ParcoursType
import com.dramevik.portail_citoyen_android.utils.ReqToServer
import com.dramevik.portail_citoyen_android.utils.SharedPreferenceManager
import com.dramevik.portail_citoyen_android.utils.Utils
import com.google.firebase.messaging.RemoteMessage
import com.mivero.cardsdkandroid.StandInIsoDep
import com.mivero.cardsdkandroid.standin.StandInCard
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
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers

/** The app's jobs as a person goes through them, against the stand-in servers. */
@RunWith(RobolectricTestRunner::class)
class AppJobsTest {
    /**
     * A getter, so the application is fetched at each use rather than once when the instance is
     * built.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Set in start() before every test. Tests that close it early still reach stop(), which calls
     * close() a second time.
     */
    private lateinit var servers: StandInServers

    @Before
    fun start() {
        servers = standInServers()
    }

    @After
    fun stop() = servers.close()

    /**
     * Builds the activity named by the intent's component, passing it the intent, and runs it
     * through create, start and resume. An intent without a component throws at the !!. The cast
     * to Class<A> is unchecked because of erasure, so a wrong A only fails where the caller uses
     * the result as A.
     */
    private fun <A : Activity> open(intent: Intent): A {
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<A>
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /**
     * Depth-first in child order. A view that is not shown gives nothing, and neither does
     * anything under it. Buttons and edit fields are TextViews, so their labels and contents
     * count, even when empty.
     */
    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is android.view.ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun firstLaunchAsksForTheTermsThenStartsTheTutorial() {
        // a launch of an earlier day: the splash asks the server for the published version
        Utils.spmSetString(SharedPreferenceManager.LAST_MAJ, "2.0.2,01/01/2020", app)
        // The launcher's own intent, so the splash starts as it would from the home screen.
        Robolectric.buildActivity(SplashActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup()
        val cluf = open<ClufActivity>(next())
        // The server's log is how the test proves the version request reached it and was answered
        // with 200.
        assertTrue(java.io.File("target/app-server/app-server.log").readText().contains("version/android -> 200"))
        // The terms text stays empty until it is loaded. The lambda gives null until then, so the
        // switch is only ticked once the terms are shown.
        waitFor("terms") { cluf.findViewById<TextView>(R.id.clufContent).text.takeIf { it.isNotEmpty() } }
        cluf.findViewById<Switch>(R.id.switch1).isChecked = true
        cluf.findViewById<Button>(R.id.next_button).performClick()
        assertEquals(ChoixCNIEActivity::class.java.name, next().component!!.className)
        // Accepting the terms must leave CLUF stored as true, not only move to the next screen.
        assertTrue(Utils.spmGetBool(SharedPreferenceManager.CLUF, false, app))
    }

    /** a launch of an earlier day with no server to answer: the splash goes on all the same */
    @Test
    fun theSplashGoesOnWhenTheVersionCheckFails() {
        // Closed before the splash runs, so its version request gets no answer. The splash must
        // still move on to the terms screen.
        servers.close()
        Utils.spmSetString(SharedPreferenceManager.LAST_MAJ, "2.0.2,01/01/2020", app)
        Robolectric.buildActivity(SplashActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup()
        assertEquals(ClufActivity::class.java.name, next().component!!.className)
    }

    /** a phone with no name, neither its own nor its Bluetooth one, still reaches the server */
    @Test
    fun aPhoneWithoutANameStillReachesTheServer() {
        // Both the device name and the Bluetooth name end up null here. The request must still go
        // out; index 1 of checkVersion's result is compared with "200".
        Settings.Global.putString(app.contentResolver, Settings.Global.DEVICE_NAME, null)
        assertEquals("200", ReqToServer.checkVersion(app, app.contentResolver)[1])
    }

    @Test
    fun theMainScreenOpensHelpAndChangesTheLanguage() {
        // Terms already accepted, the state of someone who has used the app before.
        Utils.spmSetBool(SharedPreferenceManager.CLUF, true, app)
        val main = open<MainActivity>(Intent(app, MainActivity::class.java))
        main.findViewById<View>(R.id.help_button).performClick()
        assertEquals(HelpActivity::class.java.name, next().component!!.className)
        val languages = main.findViewById<LinearLayout>(R.id.lang_layout)
        // The language buttons are found by label among lang_layout's direct children. first()
        // throws if none reads "AR".
        val arabic = (0 until languages.childCount).map { languages.getChildAt(it) }.first { it is Button && it.text == "AR" }
        arabic.performClick()
        assertEquals("ar", Utils.getLangue(app))
        // The started intent is opened so the screen is rebuilt under the chosen language.
        val again = open<MainActivity>(next())
        // Passes if any shown text holds a character of the Unicode Arabic block, U+0600 to
        // U+06FF. The failure message lists every text found.
        assertTrue(texts(again.window.decorView).toString(), texts(again.window.decorView).any { it.any { c -> c in '\u0600'..'\u06FF' } })
    }

    /** with the server out of reach, an entry of the main screen tells that it could not be reached */
    @Test
    fun anUnreachableServerIsToldOnTheMainScreen() {
        Utils.spmSetBool(SharedPreferenceManager.CLUF, true, app)
        servers.close()
        val main = open<MainActivity>(Intent(app, MainActivity::class.java))
        main.findViewById<View>(R.id.go_asso).performClick()
        // The toast must carry the app's own pinning-error string, so an unreachable server is
        // reported with that message.
        waitFor("toast") { ShadowToast.getTextOfLatestToast()?.takeIf { it == app.getString(R.string.TOAST_SSL_PINNING_ERROR) } }
    }

    /** the screen that each entry of the main screen and of the settings opens */
    @Test
    fun eachParcoursStartsFromTheMainScreen() {
        Utils.spmSetBool(SharedPreferenceManager.CLUF, true, app)
        // Builds a fresh screen, clicks one entry and names the activity started within millis by
        // its simple class name. It gives "none" when waiting for one ends in an AssertionError.
        // For example, main's maj_profil_button gives "ParametersActivity".
        fun from(screen: Class<out Activity>, entry: Int, millis: Long = 20_000): String {
            val activity = Robolectric.buildActivity(screen, Intent(app, screen)).setup().get()
            activity.findViewById<View>(entry).performClick()
            return try { next(millis).component!!.className.substringAfterLast('.') } catch (e: AssertionError) { "none" }
        }
        val main = MainActivity::class.java
        val settings = com.dramevik.portail_citoyen_android.activities.ParametersActivity::class.java
        // The two maps are compared whole, so a failure shows every entry's outcome at once, not
        // only the first that differs.
        assertEquals(mapOf(
            "INSCRIPTION" to "InfoActivity", "AUTHENT" to "InfoActivity2", "CREATE_PIN" to "ChoixCNIEActivity",
            "TUTO" to "ChoixCNIEActivity", "CODE_OPERATION" to "ChoixCNIEActivity", "DEMANDE" to "DemandeEnCoursActivity",
            "settings" to "ParametersActivity", "CHANGE_MAIL_TEL" to "InfoActivity2", "CHANGE_MDP" to "InfoActivity2",
            "CHANGE_PIN" to "ChoixCNIEActivity"),
            mapOf("INSCRIPTION" to from(main, R.id.go_asso), "AUTHENT" to from(main, R.id.scan_code_button),
                "CREATE_PIN" to from(main, R.id.go_reset), "TUTO" to from(main, R.id.go_tutoriel),
                "CODE_OPERATION" to from(main, R.id.go_opcode), "DEMANDE" to from(main, R.id.go_demande),
                "settings" to from(main, R.id.maj_profil_button), "CHANGE_MAIL_TEL" to from(settings, R.id.modif_tel_mail),
                "CHANGE_MDP" to from(settings, R.id.modif_mdp), "CHANGE_PIN" to from(settings, R.id.modif_pin)))
        // while a request is pending, the account's changes wait for it
        Utils.spmSetString(SharedPreferenceManager.REQUEST_NUMBER, "D-1", app)
        // With REQUEST_NUMBER set, the phone and mail change must start nothing. The 3-second wait
        // keeps the expected "none" from costing the full 20 seconds.
        assertEquals("none", from(settings, R.id.modif_tel_mail, 3_000))
    }

    /** back on the settings from the password change's first screen, the change can be started again */
    @Test
    fun thePasswordChangeCanBeStartedAgainAfterBack() {
        // The controller is kept, not only the activity, so its lifecycle can be driven by hand
        // below.
        val settings = Robolectric.buildActivity(com.dramevik.portail_citoyen_android.activities.ParametersActivity::class.java).setup()
        val row = settings.get().findViewById<View>(R.id.modif_mdp)
        row.performClick()
        next()
        // The lifecycle of coming back to the settings from the started screen. The row must be
        // enabled again afterwards, so a second click can start the change.
        settings.pause().stop().restart().start().resume()
        assertTrue(row.isEnabled)
    }

    /** the main screen's info pages turn by themselves; a parcours' info page goes on to the card, and once dismissed for good is passed by */
    @Test
    fun theInfoPagesTurnAndAParcoursInfoCanBeDismissed() {
        Utils.spmSetBool(SharedPreferenceManager.CLUF, true, app)
        val main = open<MainActivity>(Intent(app, MainActivity::class.java))
        val pages = main.findViewById<androidx.viewpager2.widget.ViewPager2>(R.id.pager_info)
        assertEquals(0, pages.currentItem)
        // Each step runs 10 seconds of the main looper's clock and then reads the page. The
        // expected 1, 2, 3, 0 means one turn per step and a wrap back to the first page after the
        // fourth.
        val turns = (1..4).map { shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(10)); pages.currentItem }
        assertEquals(listOf(1, 2, 3, 0), turns)
        main.findViewById<View>(R.id.go_asso).performClick()
        val info = open<Activity>(next())
        // Ticking the box before going on is what dismisses the info for good. The second click on
        // go_asso must then skip the info page.
        info.findViewById<android.widget.CheckBox>(R.id.checkBox_info).performClick()
        info.findViewById<Button>(R.id.next_button_info).performClick()
        assertEquals(ChoixCNIEActivity::class.java.name, next().component!!.className)
        val again = open<MainActivity>(Intent(app, MainActivity::class.java))
        again.findViewById<View>(R.id.go_asso).performClick()
        val detection = next()
        assertEquals(ChoixCNIEActivity::class.java.name, detection.component!!.className)
        // The parcours state travels as the Serializable "stepper" extra. Its step shows the
        // detection screen was reached directly.
        assertEquals(ParcoursStep.DETECTION, (detection.getSerializableExtra("stepper") as ParcoursStepChecker).step)
    }

    /** the settings clear the web pages' cookies and unenrol the phone: once confirmed, its flags and push registration are dropped and the app starts anew */
    @Test
    fun theSettingsClearTheCookiesAndUnenrolThePhone() {
        Utils.spmSetBool(SharedPreferenceManager.CLUF, true, app)
        Utils.spmSetBool(SharedPreferenceManager.IS_ENROLLED_KEY, true, app)
        // The card SDK keeps its own preferences. Mobile_Id is put there so its clearing can be
        // checked after unenrolment.
        com.mivero.cardsdkandroid.managers.SharedPreferenceManager.getInstance(app).putString("Mobile_Id", "M-1")
        // Read before unenrolling, so the last check can see that a different push token is issued
        // afterwards.
        val token = com.google.firebase.messaging.FirebaseMessaging.getInstance().token.result
        val settings = open<Activity>(Intent(app, com.dramevik.portail_citoyen_android.activities.ParametersActivity::class.java))
        // One cookie for the server's origin, so hasCookies() is true before the clearing.
        val cookies = android.webkit.CookieManager.getInstance().apply { setCookie("https://127.0.0.1:8443", "session=S-1") }
        settings.findViewById<View>(R.id.suppr_cache).performClick()
        // The confirmation dialog is found by its message, and its positive button confirms.
        popup(R.string.remove_cache_desc).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        // Cookie removal completes asynchronously, so the test waits until hasCookies() reads
        // false.
        waitFor("cookies cleared") { cookies.hasCookies().takeIf { !it } }
        settings.findViewById<View>(R.id.desasso_phone).performClick()
        popup(R.string.undeclare_msg).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        assertEquals(SplashActivity::class.java.name, next().component!!.className)
        // The default passed is true, so this only passes if false was actually stored, not if the
        // keys are merely absent.
        assertEquals(listOf(false, false), listOf(SharedPreferenceManager.IS_ENROLLED_KEY, SharedPreferenceManager.CLUF).map { Utils.spmGetBool(it, true, app) })
        assertEquals("", com.mivero.cardsdkandroid.managers.SharedPreferenceManager.getInstance(app).getString("Mobile_Id", ""))
        assertTrue(token != com.google.firebase.messaging.FirebaseMessaging.getInstance().token.result)
    }

    /** INSCRIPTION: the holder puts a V2 card on the phone at the detection screen; the steps' screen then leads to the certificates */
    @Test
    @Config(shadows = [StandInIsoDep::class])
    fun theDetectionTellsAV2CardAndGoesOnWithIt() {
        // Sets the card held in StandInIsoDep's static field "card". That class is the shadow
        // named in @Config for this test.
        ReflectionHelpers.setStaticField(StandInIsoDep::class.java, "card", StandInCard("123456", "IDMAR<<AB123456<<<", "1234", "{}"))
        nfcOn()
        val stepper = stepper(ParcoursType.INSCRIPTION, ParcoursStep.DETECTION)
        val detection = open<ChoixCNIEActivity>(Intent(app, ChoixCNIEActivity::class.java).putExtra("stepper", stepper))
        tap(detection)
        // The screen the card tap leads to. It must carry the CNIE_V2 type found on the card and
        // the enrolment flag.
        val next = next()
        assertEquals("DeroulementActivity", next.component!!.className.substringAfterLast('.'))
        assertEquals(ParcoursCnie.CNIE_V2, (next.getSerializableExtra("stepper") as ParcoursStepChecker).cnie)
        assertTrue(next.getBooleanExtra("FOR_ENROLLMENT_KEY", false))
        // the steps' screen offers the PIN first; passed by, the card's certificates step (the card SDK's scenario) follows
        open<Activity>(next).findViewById<View>(R.id.button_continuer_deroulement).performClick()
        // The negative button of the PIN popup passes the PIN by. The certificates step must
        // follow, still for enrolment.
        popup(R.string.desc_popup_PIN).getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick()
        val certificates = next()
        assertEquals("OrchestratorActivity", certificates.component!!.className.substringAfterLast('.'))
        assertEquals(ParcoursStep.SCC, (certificates.getSerializableExtra("stepper") as ParcoursStepChecker).step)
        assertTrue(certificates.getBooleanExtra("FOR_ENROLLMENT_KEY", false))
    }

    @Test
    fun aPushOfAnAuthenticationOpensItsResultScreen() {
        // The asid of a new transaction of kind AF_CARD_PIN. The push carries it as data, and it
        // must survive to the result screen.
        val asid = servers.host.createTransaction(com.mivero.cardsdkandroid.standin.IdMobileHost.AF_CARD_PIN)
        val push = Bundle().apply {
            putString("from", "stand-in")
            putString("asid", asid)
            putString("title", "Authentification")
        }
        // Handed to the service as FCM would hand it over. All the keys are plain data, with no
        // notification part.
        Robolectric.setupService(NotificationService::class.java).onMessageReceived(RemoteMessage(push))
        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // single() fails unless exactly one notification was posted.
        val posted = shadowOf(manager).allNotifications.single()
        // The intent held inside the notification's PendingIntent, which is what a tap would send.
        val tap = shadowOf(posted.contentIntent).savedIntent
        assertEquals(asid, tap.getStringExtra("ASID_EXTRA_KEY"))
        // The tap goes through the splash, which must pass the asid on to NotifResultActivity.
        open<SplashActivity>(tap)
        val result = next()
        assertEquals(NotifResultActivity::class.java.name, result.component!!.className)
        assertEquals(asid, result.getStringExtra("ASID_EXTRA_KEY"))
    }

    /** a push with only a notification, while a request is pending, is posted on the app's channel */
    @Test
    fun aNotificationOnlyPushIsPostedOnTheAppsChannel() {
        Utils.spmSetString(SharedPreferenceManager.REQUEST_NUMBER, "D-1", app)
        // The gcm.notification keys give the RemoteMessage a notification part, next to the
        // pending request set above.
        val push = Bundle().apply { putString("from", "stand-in"); putString("gcm.notification.title", "Demande"); putString("gcm.notification.body", "Prête") }
        Robolectric.setupService(NotificationService::class.java).onMessageReceived(RemoteMessage(push))
        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The posted notification must sit on the app's channel from FirebaseUtils.
        assertEquals(FirebaseUtils.channelId, shadowOf(manager).allNotifications.single().channelId)
    }

    /** a push of a one-time code: its notification opens the code's screen, which copies it */
    @Test
    fun aPushOfAnOtpShowsTheCode() {
        // notificationType "otp" together with the code as data.
        val push = Bundle().apply { putString("from", "stand-in"); putString("notificationType", "otp"); putString("otp", "482913") }
        Robolectric.setupService(NotificationService::class.java).onMessageReceived(RemoteMessage(push))
        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The notification's intent is opened directly, as a tap would. The screen must show the
        // code, and its copy button must put the same text as the first clipboard item.
        val screen = open<Activity>(shadowOf(shadowOf(manager).allNotifications.single().contentIntent).savedIntent)
        assertEquals("482913", screen.findViewById<TextView>(R.id.otpCodeTV).text.toString())
        screen.findViewById<Button>(R.id.copyToClipboard).performClick()
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as android.content.ClipboardManager
        assertEquals("482913", clipboard.primaryClip!!.getItemAt(0).text.toString())
    }
}
