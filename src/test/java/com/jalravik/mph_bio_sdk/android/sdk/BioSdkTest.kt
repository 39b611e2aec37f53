package com.jalravik.mph_bio_sdk.android.sdk

import android.app.Activity
import android.content.res.AssetManager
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
import com.dramevik.capturesdk.BytesReader
import com.jalravik.mph_bio_sdk.android.sdk.common.image.ColorSpace
import com.jalravik.mph_bio_sdk.android.sdk.morpholite.BioMatcherHandler
import com.jalravik.mph_bio_sdk.android.sdk.morpholite.BioMatcherSettings
import com.jalravik.mph_bio_sdk.android.sdk.morpholite.data.AuthenticationOptions
import com.jalravik.mph_bio_sdk.android.sdk.morpholite.data.BiometricCandidate
import com.jalravik.mph_bio_sdk.android.sdk.morpholite.data.BiometricReference
import com.jalravik.mph_bio_sdk.android.sdk.morpholite.data.DetectBiometricsOptions
import com.jalravik.mph_bio_sdk.android.sdk.morpholite.results.AuthenticationStatus
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.BiometricLocation
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.BiometricModality
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.results.Metadata
import java.io.File
import java.util.UUID
import java.util.concurrent.CountDownLatch
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import morpho.urt.msc.mscengine.MSCEngine
import org.junit.After
import org.junit.Assert.assertEquals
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

    @Test
    fun faceCaptureGivesTheEngineGreyImageToTheListener() {
        FakeAndroidKeyStore.install()
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_FRONT })
        // the app's face plugin (an asset of the plugin dependency, not served): the light one
        val handler = FaceCaptureHandler(withPluginAsset("FACE_INIT_LITE.dat"), FaceCaptureOptions(FaceLiveness.FAST_PASSIVE))
        val images = mutableListOf<FaceImage>()
        val failures = mutableListOf<CaptureError>()
        handler.setFaceCaptureResultListener(object : com.jalravik.mph_bio_sdk.android.sdk.msc.listeners.FaceCaptureResultListener {
            override fun onCaptureSuccess(image: FaceImage) { images.add(image) }
            override fun onCaptureFailure(captureError: CaptureError, biometricInfo: IBiometricInfo, extraInfo: Bundle) { failures.add(captureError) }
        })
        val started = CountDownLatch(1)
        handler.startPreview(object : PreviewStatusListener {
            override fun onStarted() = started.countDown()
            override fun onError(exception: MSCException) = fail("preview: $exception")
        })
        // the preview starts on a worker thread and may post to the main looper while it waits
        val deadline = System.currentTimeMillis() + 5000
        while (started.count > 0 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            started.await(10, TimeUnit.MILLISECONDS)
        }
        assertEquals("the preview did not start", 0L, started.count)
        handler.startCapture()

        // the camera gives a preview frame to the engine
        val engine = MSCEngine.getInstance()
        val utils = MSCEngine::class.java.getDeclaredField("cameraUtils").apply { isAccessible = true }.get(engine)
        val camera = utils.javaClass.superclassField("camera").get(utils) as Camera
        val size = camera.parameters.previewSize
        val nv21 = ByteArray(size.width * size.height * 3 / 2) { 0x55 }
        shadowOf(camera).invokePreviewCallback(nv21)

        // the capture is stopped: the engine finishes it with the frame it has
        handler.stopCapture()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(emptyList<CaptureError>(), failures)
        assertEquals(1, images.size)
        assertEquals(size.width.toLong(), images[0].width)
        assertEquals(size.height.toLong(), images[0].height)
        val grey = images[0].buffer!!
        assertEquals(size.width * size.height, grey.size)
        assertEquals(0x55.toByte(), grey[0])
    }

    @Test
    fun capturedFaceIsAuthenticatedAgainstItsReference() {
        // the matcher's init block (an asset of the plugin dependency, not served)
        val matcher = BioMatcherHandler(withPluginAsset("initBlock_F5_4_LOW75.dat"), BioMatcherSettings())
        val detect = DetectBiometricsOptions().apply {
            biometricModality = BiometricModality.FACE
            biometricLocation = BiometricLocation.FACE_FRONTAL
        }
        fun templates(across: Boolean) = matcher.detectBiometric(detect, face(across))
        val reference = BiometricReference(UUID.randomUUID(), BiometricModality.FACE).apply { addTemplates(templates(true)) }
        val options = AuthenticationOptions().apply { threshold = 3500 }

        val same = BiometricCandidate(BiometricModality.FACE).apply { addTemplates(templates(true)) }
        assertEquals(AuthenticationStatus.SUCCESS, matcher.authenticate(options, same, reference).status)
        val other = BiometricCandidate(BiometricModality.FACE).apply { addTemplates(templates(false)) }
        assertEquals(AuthenticationStatus.FAILURE, matcher.authenticate(options, other, reference).status)
        matcher.destroy()
    }

    /** A 64x64 grey face image: a gradient across (or down) with a bright square. */
    private fun face(across: Boolean): FaceImage {
        val px = ByteArray(64 * 64) { i ->
            val x = i % 64
            val y = i / 64
            val square = if (across) 8 else 40
            if (x in square until square + 16 && y in square until square + 16) 250.toByte() else ((if (across) x else y) * 3).toByte()
        }
        return FaceImage(BiometricLocation.FACE_FRONTAL, BiometricModality.FACE, px, 64, 64, 64, ColorSpace.Y8, 500f,
            Metadata(ByteArray(0), BytesReader { ByteArray(0) }))
    }

    /** An activity with one plugin file in its assets' feature_configuration folder. */
    private fun withPluginAsset(name: String): Activity {
        val apk = File.createTempFile("plugin", ".apk").apply { deleteOnExit() }
        ZipOutputStream(apk.outputStream()).use {
            it.putNextEntry(ZipEntry("assets/feature_configuration/$name"))
            it.write(byteArrayOf(1, 2, 3))
            it.closeEntry()
        }
        pluginAssets = AssetManager::class.java.getDeclaredConstructor().newInstance().also {
            AssetManager::class.java.getMethod("addAssetPath", String::class.java).invoke(it, apk.path)
        }
        return Robolectric.buildActivity(PluginActivity::class.java).setup().get()
    }

    class PluginActivity : Activity() {
        override fun getAssets(): AssetManager = pluginAssets ?: super.getAssets()
    }

    companion object {
        private var pluginAssets: AssetManager? = null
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
