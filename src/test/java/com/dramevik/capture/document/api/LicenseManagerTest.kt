/*
 * Checks licence failure handling against a local licence server from LicenseServerStandIn that
 * refuses the licence. Both the suspend activate and the callback-based createLicense must surface
 * an LkmsException and leave LicenseManager.license null. With no licence, CaptureView.setUp and
 * getExpirationDate must throw rather than go on.
 */
package com.dramevik.capture.document.api

import android.content.Context
import com.dramevik.capture.document.api.model.LicenseConfiguration
import com.dramevik.capture.document.api.remote.SessionInfo
import com.dramevik.documentcapturesdk.msc_provider.R
import com.jalravik.lkms.android.sdk.lkms_core.exceptions.LkmsException
import com.jalravik.lkms.android.sdk.lkms_core.exceptions.LkmsInvalidLicenseException
import com.jalravik.lkms.android.sdk.lkms_core.license.ILkmsLicense
import com.jalravik.lkms.android.sdk.lkms_core.license.manager.async.BioSdkLicenceAsyncCallbacks
import com.jalravik.lkms.android.sdk.lkms_core.network.NetworkSettings
import com.jalravik.lkms.standin.LicenseServerStandIn
import kotlinx.coroutines.runBlocking
import morpho.urt.msc.mscengine.MorphoSurfaceView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LicenseManagerTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun refusedLicenceActivatesNothing() {
        LicenseServerStandIn().use { server ->
            try {
                runBlocking {
                    LicenseManager.activate(context, LicenseConfiguration("profile", "api-key", server.url(), true))
                }
                fail("the licence server granted a licence")
            } catch (e: LkmsException) {
                assertEquals("Can not retrieve license", e.message)
            }
            // Exactly one request reached the server, so a refusal is not retried.
            assertEquals(1, server.requests())
        }
        // LicenseManager.license is shared state, checked after the server has closed; a refused
        // activation must leave it unset.
        assertNull(LicenseManager.license)
        // without a licence no capture is set up
        val useCase = RemoteUseCase(DefaultListeners.feedbackListener(), DefaultListeners.remoteListener(), SessionInfo("s", "k", "http://127.0.0.1/"))
        val view = CaptureView(context)
        try {
            // setUp must fail with LkmsInvalidLicenseException; any other exception escapes and
            // fails the test.
            view.setUp(useCase, null)
            fail("a capture was set up without a licence")
        } catch (expected: LkmsInvalidLicenseException) {
        } finally {
            // the host's screen goes away: its preview leaves the engine's views
            view.findViewById<MorphoSurfaceView>(R.id.preview).onDestroy()
        }
        // without a licence the expiration date is an L-KMS error, not a date
        try {
            // Only the exception type is checked here, not its message.
            LicenseManager.getExpirationDate(context)
            fail("an expiration date without a licence")
        } catch (expected: LkmsException) {
        }
    }

    @Test
    fun aRefusedLicenceReachesTheCallersOnError() {
        LicenseServerStandIn().use { server ->
            var error: LkmsException? = null
            // createLicense reports through callbacks instead of returning a value; onError keeps
            // the exception in the local error.
            LicenseManager.createLicense(context, NetworkSettings(), server.url(), "api-key", "profile",
                object : BioSdkLicenceAsyncCallbacks<ILkmsLicense> {
                    override fun onPreExecute() {}
                    override fun onSuccess(result: ILkmsLicense) = fail("the licence server granted a licence")
                    override fun onError(e: LkmsException) { error = e }
                })
            // The loop idles the main looper every 20 ms for up to ten seconds, so callbacks
            // posted there can run before error is checked.
            val deadline = System.currentTimeMillis() + 10000
            while (error == null && System.currentTimeMillis() < deadline) {
                shadowOf(android.os.Looper.getMainLooper()).idle()
                Thread.sleep(20)
            }
            assertNotNull("the refusal never reached onError", error)
        }
        // The callback path also leaves no licence stored.
        assertNull(LicenseManager.license)
    }
}
