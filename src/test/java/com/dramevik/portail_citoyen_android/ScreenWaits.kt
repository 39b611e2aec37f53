/*
 * Helpers for Robolectric screen tests that poll until the app reaches a state. waitFor runs the
 * main looper's queued work, asks a probe, and sleeps briefly until the probe gives a value or the
 * time runs out; the waits for the next started screen, a shown popup and a free server port are
 * built on it. The other helpers set up a ParcoursStepChecker for a parcours, step and card,
 * switch the phone's NFC on, put a virtual card behind IsoDep and hand its tag to a screen. The
 * card sits in a static field, so it stays in place for the rest of the run until another is set.
 */
package com.dramevik.portail_citoyen_android

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.nfc.NfcAdapter
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.dramevik.mdw.smartcardio.callback.IVirtualCard
import com.dramevik.mw.service.SmartCardServiceTest
import com.dramevik.portail_citoyen_android.utils.ParcoursCnie
import com.dramevik.portail_citoyen_android.utils.ParcoursStep
import com.dramevik.portail_citoyen_android.utils.ParcoursStepChecker
import com.dramevik.portail_citoyen_android.utils.ParcoursType
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers

/** The app's jobs tests wait on the main looper, the app's background calls and the stand-in servers. */
internal fun <T> waitFor(what: String, millis: Long = 20_000, probe: () -> T?): T {
    val end = System.currentTimeMillis() + millis
    while (System.currentTimeMillis() < end) {
        // Idling runs the tasks already posted to the main looper, so results that background work
        // posts to the screen arrive before each probe; the 50 ms sleep gives that work time to
        // progress.
        shadowOf(Looper.getMainLooper()).idle()
        probe()?.let { return it }
        Thread.sleep(50)
    }
    // Reached only when the probe gave null until millis ran out (20 seconds by default); an
    // exception from the probe ends the wait at once instead.
    throw AssertionError("no $what")
}

/** the next screen that the app starts */
internal fun next(millis: Long = 20_000): Intent =
    waitFor("next screen", millis) { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }

/** the stepper that a screen hands on for this parcours, step and card */
internal fun stepper(parcours: ParcoursType, step: ParcoursStep, cnie: ParcoursCnie = ParcoursCnie.NOT_INITIALISED) =
    ParcoursStepChecker().also { it.parcours = parcours; it.step = step; it.cnie = cnie }

/** The stand-in servers, once server_domain's port is free (another run of them on this machine may hold it a while). */
internal fun standInServers(): StandInServers =
    waitFor("server_domain's port", 180_000) { try { StandInServers() } catch (e: java.net.BindException) { null } }

/** the popup showing this message, once shown */
internal fun popup(message: Int): AlertDialog = RuntimeEnvironment.getApplication().getString(message).let { text ->
    waitFor("popup $text") {
        (ShadowDialog.getLatestDialog() as AlertDialog?)?.takeIf { it.isShowing && it.findViewById<TextView>(android.R.id.message)?.text == text }
    }
}

/** the phone's NFC on */
internal fun nfcOn() {
    val app = RuntimeEnvironment.getApplication()
    // The NFC feature is declared first, then the adapter that getDefaultAdapter gives for the
    // application is switched on.
    shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_NFC, true)
    shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true)
}

/** the card put on the phone, behind IsoDep (the class's shadow SmartCardServiceTest.MemoryCardIsoDep), once the phone's NFC is on */
internal fun nfcCard(card: IVirtualCard) {
    // The card is set before NFC is switched on, and as a static field it serves every
    // MemoryCardIsoDep until it is replaced.
    ReflectionHelpers.setStaticField(SmartCardServiceTest.MemoryCardIsoDep::class.java, "card", card)
    nfcOn()
}

/** the card's tag, as the reader mode hands it to the screen */
internal fun tap(screen: Context) = shadowOf(NfcAdapter.getDefaultAdapter(screen)).dispatchTagDiscovered(SmartCardServiceTest.tag())
