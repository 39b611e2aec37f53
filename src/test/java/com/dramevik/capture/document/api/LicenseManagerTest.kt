package com.dramevik.capture.document.api

import android.content.Context
import com.dramevik.capture.document.api.model.LicenseConfiguration
import com.dramevik.capture.document.api.remote.SessionInfo
import com.jalravik.lkms.android.sdk.lkms_core.exceptions.LkmsException
import com.jalravik.lkms.android.sdk.lkms_core.exceptions.LkmsInvalidLicenseException
import com.jalravik.lkms.standin.LicenseServerStandIn
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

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
            assertEquals(1, server.requests())
        }
        assertNull(LicenseManager.license)
        // without a licence no capture is set up
        val useCase = RemoteUseCase(DefaultListeners.feedbackListener(), DefaultListeners.remoteListener(), SessionInfo("s", "k", "http://127.0.0.1/"))
        try {
            CaptureView(context).setUp(useCase, null)
            fail("a capture was set up without a licence")
        } catch (expected: LkmsInvalidLicenseException) {
        }
        // without a licence the expiration date is an L-KMS error, not a date
        try {
            LicenseManager.getExpirationDate(context)
            fail("an expiration date without a licence")
        } catch (expected: LkmsException) {
        }
    }
}
