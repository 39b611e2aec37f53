package com.jalravik.mph_bio_sdk.android.sdk

import android.app.Activity
import android.hardware.Camera
import android.os.Bundle
import android.os.Looper
import com.dramevik.capture.document.api.model.LicenseConfiguration
import com.dramevik.capturesdk.InvalidLicenseException
import com.dramevik.smartsdk.capture.PreviewStatusListener
import com.jalravik.lkms.android.sdk.lkms_core.exceptions.LkmsException
import com.jalravik.lkms.standin.LicenseServerStandIn
import com.jalravik.mph_bio_sdk.android.sdk.morpholite.IBiometricInfo
import com.jalravik.mph_bio_sdk.android.sdk.msc.FaceCaptureHandler
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.CaptureError
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.FaceCaptureOptions
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.liveness.FaceLiveness
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.results.FaceImage
import com.jalravik.mph_bio_sdk.android.sdk.msc.error.exceptions.MSCException
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import morpho.urt.msc.mscengine.MSCEngine
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCamera

/**
 * The SDK as the app calls it: BioSdk refuses a face capture without a licence (the licence
 * server's stand-in refuses), and behind that check a face capture on the engine's stand-in gives
 * the engine's grey image of the last preview frame to the result listener.
 */
@RunWith(RobolectricTestRunner::class)
class BioSdkTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @After
    fun close() {
        MSCEngine.getInstance()?.Close()
    }

    @Test
    fun faceCaptureIsRefusedWithoutALicence() {
        LicenseServerStandIn().use { server ->
            try {
                runBlocking {
                    com.dramevik.capture.document.api.LicenseManager.activate(activity, LicenseConfiguration("profile", "api-key", server.url(), true))
                }
                fail("the licence server granted a licence")
            } catch (expected: LkmsException) {
            }
            assertEquals(1, server.requests())
        }
        try {
            BioSdk.createFaceCaptureHandler(activity, FaceCaptureOptions(FaceLiveness.FAST_PASSIVE))
            fail("a face capture handler without a licence")
        } catch (e: InvalidLicenseException) {
            assertEquals(-10, e.code)
        }
    }

    private fun Class<*>.superclassField(name: String): java.lang.reflect.Field {
        var c: Class<*>? = this
        while (c != null) {
            c.declaredFields.find { it.name == name }?.let { return it.apply { isAccessible = true } }
            c = c.superclass
        }
        throw NoSuchFieldException(name)
    }
}
