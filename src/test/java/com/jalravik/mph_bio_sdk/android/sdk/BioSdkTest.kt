/*
 * Robolectric tests that drive the biometric SDK's handlers the way an app would: face, remote
 * face, finger and document captures, the matcher, the coroutine engine, raw image conversion and
 * analytics. Most tests build an activity whose assets hold plugin files (withPluginAsset), create
 * a handler on it, start its preview and capture through capturing, then push hand-built NV21
 * frames with feed and read what the listeners collected. The plugin AssetManager lives in the
 * companion object, so withPluginAsset must run before a handler is created from its activity. The
 * capture engine is a process-wide singleton, reached by reflection for its camera, and close()
 * shuts it after each test so the next one starts a new engine.
 */
package com.jalravik.mph_bio_sdk.android.sdk

import android.app.Activity
import android.content.res.AssetManager
import android.graphics.ImageFormat
import android.graphics.SurfaceTexture
import android.hardware.Camera
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.media.Image
import android.util.Range
import android.util.Size
import java.nio.ByteBuffer
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.StreamConfigurationMapBuilder
import android.hardware.camera2.CameraCaptureSession
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Surface
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowCameraDeviceImpl
import android.os.Looper.getMainLooper
import android.provider.Settings
import android.widget.TextView
import com.dramevik.biometricsdkuiextensions.R
import com.dramevik.biometricsdkuiextensions.scene.SceneController
import com.dramevik.biometricsdkuiextensions.scene.face.passivecapture.PassiveCaptureSceneController
import com.dramevik.biometricsdkuiextensions.scene.idle
import com.dramevik.biometricsdkuiextensions.scene.idleUntil
import com.dramevik.biometricsdkuiextensions.scene.sceneView
import com.dramevik.biometricsdkuiextensions.settings.face.passive.passiveCaptureSettings
import com.dramevik.capturesdk.FingerCaptureDataBuilder
import com.dramevik.capturesdk.InvalidLicenseException
import com.dramevik.smartsdk.capture.ServerCertificates
import com.dramevik.smartsdk.capture.results.EncryptedMetadata
import com.jalravik.mph_bio_sdk.android.sdk.msc.IBioCaptureHandler
import com.jalravik.mph_bio_sdk.android.sdk.msc.ICaptureHandler
import com.jalravik.mph_bio_sdk.android.sdk.msc.RemoteFaceCaptureHandler
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.RemoteFaceCaptureOptions
import com.jalravik.mph_bio_sdk.android.sdk.msc.listeners.RemoteFaceCaptureResultListener
import dramevik.bioserver.metadata.android.core.Engine
import java.security.KeyStore
import java.security.PrivateKey
import java.time.Duration
import java.util.Base64
import com.dramevik.smartsdk.capture.PreviewStatusListener
import com.jalravik.mph_bio_sdk.android.sdk.morpholite.IBiometricInfo
import com.jalravik.mph_bio_sdk.android.sdk.msc.FaceCaptureHandler
import com.jalravik.mph_bio_sdk.android.sdk.msc.FingerCaptureHandler
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.BioCaptureMode
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.Cr2dConfigurationPath
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.Cr2dCurrentPoint
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.Cr2dTargetPoint
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.FingerCaptureOptions
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.results.FaceTracking
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.results.MorphoImage
import com.jalravik.mph_bio_sdk.android.sdk.msc.document.DocumentCaptureHandler
import com.jalravik.mph_bio_sdk.android.sdk.msc.document.data.DocumentCaptureError
import com.jalravik.mph_bio_sdk.android.sdk.msc.document.data.DocumentCaptureOptions
import com.jalravik.mph_bio_sdk.android.sdk.msc.document.data.mrz.IMRZLine
import com.jalravik.mph_bio_sdk.android.sdk.msc.document.data.mrz.IMrzRecord
import com.jalravik.mph_bio_sdk.android.sdk.msc.document.data.results.DocumentImage
import com.jalravik.mph_bio_sdk.android.sdk.msc.document.listeners.BarcodeListener
import com.jalravik.mph_bio_sdk.android.sdk.msc.document.listeners.DocumentCaptureListener
import com.jalravik.mph_bio_sdk.android.sdk.msc.listeners.BioCaptureCR2DListener
import com.jalravik.mph_bio_sdk.android.sdk.msc.listeners.FaceCaptureTrackingListener
import com.jalravik.mph_bio_sdk.android.sdk.msc.listeners.FingerCaptureResultListener
import com.dramevik.logging.standin.AnalyticsServerStandIn
import com.dramevik.plugin.core.features.configuration.document.DocumentCaptureMode
import com.dramevik.smartsdk.analytics.AnalyticsConfigurationData
import com.dramevik.smartsdk.analytics.LoggingManager
import com.dramevik.smartsdk.capture.FingerCaptureResult
import com.dramevik.smartsdk.capture.msc.data.finger.Hand
import morpho.urt.msc.models.RTBuffer
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.CaptureError
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.FaceCaptureOptions
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.liveness.FaceLiveness
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.results.FaceImage
import com.jalravik.mph_bio_sdk.android.sdk.msc.error.exceptions.MSCException
import com.jalravik.mph_bio_sdk.android.sdk.content_provider.async.AsyncActions
import com.jalravik.mph_bio_sdk.android.sdk.content_provider.async.AsyncCallbacks
import com.jalravik.mph_bio_sdk.android.sdk.content_provider.async.CoroutinesAsyncEngine
import com.jalravik.mph_bio_sdk.android.sdk.msc.async.MscAsyncCallbacks
import com.jalravik.mph_bio_sdk.android.sdk.msc.error.BioCaptureHandlerError
import com.jalravik.mph_bio_sdk.android.sdk.utils.image.ImageUtils
import morpho.rt.imageconvert.BadParametersException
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
import morpho.urt.msc.mscengine.MSCEngine
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCamera

/**
 * The SDK as the app calls it: BioSdk refuses a face capture without a licence (which the licence
 * server's stand-in never grants), and behind that check a face capture on the engine's stand-in gives
 * the engine's grey image of the last preview frame to the result listener.
 */
@RunWith(RobolectricTestRunner::class)
class BioSdkTest {
    /**
     * Built once per test instance, since JUnit makes a new instance for each test; it backs the
     * licence check, the scenes and the analytics start, none of which need plugin assets.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @After
    fun close() {
        // Closes the singleton engine that a test's handlers opened, so no camera or capture state
        // carries over to the next test; the safe call skips it when getInstance() returns null.
        MSCEngine.getInstance()?.Close()
    }

    /**
     * Without a licence, creating a face handler through BioSdk must throw InvalidLicenseException
     * with code -10; the fail() call reports a creation that returns normally.
     */
    @Test
    fun faceCaptureIsRefusedWithoutALicence() {
        try {
            BioSdk.createFaceCaptureHandler(activity, FaceCaptureOptions(FaceLiveness.FAST_PASSIVE))
            fail("a face capture handler without a licence")
        } catch (e: InvalidLicenseException) {
            assertEquals(-10, e.code)
        }
    }

    /**
     * A face capture joined to a passive capture scene: one frame with a small face drives the
     * scene's feedback, then stopping the capture must give exactly one greyscale image of the
     * preview's size and no failure.
     */
    @Test
    fun faceCaptureGivesTheEngineGreyImageToTheListener() {
        // Installed before any handler is built, as in every test here that creates a face
        // handler.
        FakeAndroidKeyStore.install()
        // Registers a front camera under id 0 for the legacy Camera API; the face handler's
        // preview opens it and capturing reads it back.
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_FRONT })
        // the app's face plugin (an asset of the plugin dependency, not served): the light one
        val handler = FaceCaptureHandler(withPluginAsset("FACE_INIT_LITE.dat"), FaceCaptureOptions(FaceLiveness.MEDIUM))
        val images = mutableListOf<FaceImage>()
        val failures = mutableListOf<CaptureError>()
        handler.setFaceCaptureResultListener(object : com.jalravik.mph_bio_sdk.android.sdk.msc.listeners.FaceCaptureResultListener {
            override fun onCaptureSuccess(image: FaceImage) { images.add(image) }
            override fun onCaptureFailure(captureError: CaptureError, biometricInfo: IBiometricInfo, extraInfo: Bundle) { failures.add(captureError) }
        })
        // the capture scene of the app's face step, joined to the handler as FaceFragment joins them
        val scene = sceneView(activity)
        // Built with default passive settings; its feedback listener goes to the handler, and
        // passing the controller to capturing makes the scene start the preview instead of
        // startPreview.
        val controller = PassiveCaptureSceneController(scene, passiveCaptureSettings { })
        handler.setBioCaptureFeedbackListener(controller.bioCaptureFeedbackListener)
        val camera = capturing(handler, controller)!!
        // The preview size comes from the handler's camera setup, so every frame is built to it
        // rather than to fixed numbers.
        val size = camera.parameters.previewSize
        // a face too far from the camera: the scene asks to come closer
        camera.feed(frame(size.width, size.height, size.width / 2 to size.height / 2))
        // idleUntil runs the main looper until the condition holds; the assertion needs it to
        // return true within its limit.
        assertTrue(idleUntil { scene.findViewById<TextView>(R.id.feedbackText).text == "Move your face forward" })

        // the capture is stopped: the engine finishes it with the frame it has
        handler.stopCapture()
        // The result callback is posted to the main looper, so it must run before the lists are
        // read.
        shadowOf(getMainLooper()).idle()
        assertEquals(emptyList<CaptureError>(), failures)
        assertEquals(1, images.size)
        // The image keeps the preview's width and height, as longs.
        assertEquals(size.width.toLong(), images[0].width)
        assertEquals(size.height.toLong(), images[0].height)
        val grey = images[0].buffer!!
        // One byte per pixel: a greyscale buffer of width times height, without the NV21 chroma
        // half.
        assertEquals(size.width * size.height, grey.size)
        // Pixel 0 lies outside the centred square, so it holds the frame's dark background value
        // 0x10.
        assertEquals(0x10.toByte(), grey[0])
        controller.destroy()
    }

    /**
     * Remote capture: the test plays the server with the key pair from the PKCS12 resource, opens
     * the handler's encrypted master secret and device id, signs the id to start the capture, then
     * decrypts the metadata the listener receives.
     */
    @Test
    fun remoteFaceCaptureGivesTheServerTheCaptureMetadata() {
        FakeAndroidKeyStore.install()
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_FRONT })
        val password = "changeit".toCharArray()
        val keys = KeyStore.getInstance("PKCS12").apply {
            // The keystore resource is base64 text; the MIME decoder wraps the stream so load()
            // reads the binary PKCS12 under the password above.
            Base64.getMimeDecoder().wrap(BioSdkTest::class.java.getResourceAsStream("/dramevik/bioserver/server.p12.b64")).use { load(it, password) }
        }
        // The 32 bytes 0, 1, …, 31, given both to the handler's ServerCertificates and to the
        // server's generateKeys, so both sides start from the same random value.
        val random = ByteArray(32) { it.toByte() }
        val certificates = ServerCertificates(Base64.getEncoder().encodeToString(random),
            listOf(Base64.getEncoder().encodeToString(keys.getCertificate("server").encoded)))
        val context = withPluginAsset("FACE_INIT_LITE.dat")
        // A fixed ANDROID_ID set before the handler is built, so the device id it encrypts is
        // known; verifyMacAndDecrypt below recovers it.
        Settings.Secure.putString(context.contentResolver, Settings.Secure.ANDROID_ID, "5f3c9a7e21d04b68") // the device's id
        val handler = RemoteFaceCaptureHandler(context, RemoteFaceCaptureOptions(FaceLiveness.PASSIVE, certificates))
        // the server opens the master secret with its key, reads the device id and signs it
        val server = Engine().apply { generateKeys(decrypt(handler.masterSecretKey, keys.getKey("server", password) as PrivateKey), random) }
        val deviceId = server.verifyMacAndDecrypt(handler.deviceId, "deviceId")
        // The signature over the decrypted device id, base64-encoded, is what startCapture takes
        // to open the capture.
        val signature = Base64.getEncoder().encodeToString(server.macSign(listOf(deviceId), "deviceId"))
        val records = mutableListOf<String>()
        handler.setRemoteFaceCaptureResultListener(object : RemoteFaceCaptureResultListener {
            // A success decrypts and checks the metadata with the server's keys; a failure is kept
            // as text so the assertion message shows it.
            override fun onCaptureSuccess(metadata: EncryptedMetadata) { records.add(String(server.verifyMacAndDecrypt(metadata.getEncryptedData()))) }
            override fun onCaptureFailure(captureError: CaptureError) { records.add("$captureError") }
        })
        // The default start lambda calls startCapture(); here it is replaced so the capture opens
        // with the server's signature.
        val camera = capturing(handler) { handler.startCapture(signature) }!!
        val size = camera.parameters.previewSize
        camera.feed(frame(size.width, size.height, size.width / 2 to size.height / 2))
        // the engine's record of the capture: the face it captured, where
        val side = minOf(size.width, size.height) / 4
        assertEquals(1, records.size)
        // The record is the assertion message, so a mismatch prints the whole decrypted text.
        assertTrue(records[0], records[0].contains("\"face\":[${size.width / 2 - side / 2},${size.height / 2 - side / 2},$side,$side]"))
        handler.destroy()
    }

    /**
     * The matcher must accept a face against a reference built from the same image and reject one
     * built from the other image.
     */
    @Test
    fun capturedFaceIsAuthenticatedAgainstItsReference() {
        // the matcher's init block (an asset of the plugin dependency, not served)
        val matcher = BioMatcherHandler(withPluginAsset("initBlock_F5_4_LOW75.dat"), BioMatcherSettings())
        assertEquals(AuthenticationStatus.SUCCESS, authenticate(matcher, true))
        assertEquals(AuthenticationStatus.FAILURE, authenticate(matcher, false))
        matcher.destroy()
    }

    /** Authenticates a face (the reference's own, or another) against a reference. */
    private fun authenticate(matcher: BioMatcherHandler, same: Boolean): AuthenticationStatus {
        // The reference and the candidate templates both come from these options, so only the
        // image differs between the two cases.
        val detect = DetectBiometricsOptions().apply {
            biometricModality = BiometricModality.FACE
            biometricLocation = BiometricLocation.FACE_FRONTAL
        }
        fun templates(across: Boolean) = matcher.detectBiometric(detect, face(across))
        // The reference always uses the image whose gradient runs across and whose square sits at
        // (8, 8), under a new random id.
        val reference = BiometricReference(UUID.randomUUID(), BiometricModality.FACE).apply { addTemplates(templates(true)) }
        // Set here to 3500; the two assertions above expect this value to pass the same image and
        // fail the other.
        val options = AuthenticationOptions().apply { threshold = 3500 }

        // With same true the candidate is encoded from the reference's own image; with false from
        // the image whose gradient runs down and whose square sits at (40, 40).
        val candidate = BiometricCandidate(BiometricModality.FACE).apply { addTemplates(templates(same)) }
        return matcher.authenticate(options, candidate, reference).status
    }

    /**
     * Each liveness mode gets its own handler over the same plugin activity, and the test asserts
     * the exact order of tracking, target, progress and result events.
     */
    @Test
    fun faceLivenessVariantsDriveTheirListeners() {
        FakeAndroidKeyStore.install()
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_FRONT })
        val context = withPluginAsset("FACE_INIT_LITE.dat")
        // Set by each capture from the preview size, then read by the expected strings once the
        // capture returns.
        var w = 0
        var h = 0
        /** Runs a capture with these options; each frame is a face centred at (x * width, y * height), or none. */
        fun capture(options: FaceCaptureOptions, vararg faces: Pair<Double, Double>?): List<String> {
            val events = mutableListOf<String>()
            val handler = FaceCaptureHandler(context, options)
            handler.setFaceCaptureResultListener(object : com.jalravik.mph_bio_sdk.android.sdk.msc.listeners.FaceCaptureResultListener {
                override fun onCaptureSuccess(image: FaceImage) { events.add("face ${image.width}x${image.height}") }
                override fun onCaptureFailure(captureError: CaptureError, biometricInfo: IBiometricInfo, extraInfo: Bundle) { events.add("$captureError") }
            })
            handler.setFaceTrackingListener(object : FaceCaptureTrackingListener {
                // The tracked centre is the rectangle's corner plus half its size, so a square
                // centred at (w/2, h/2) reports exactly that point.
                override fun onTracking(trackingInfo: List<FaceTracking>) = trackingInfo.forEach { events.add("tracking ${it.rect.x + it.rect.width / 2},${it.rect.y + it.rect.height / 2}") }
            })
            handler.setBioCaptureCR2DListener(object : BioCaptureCR2DListener {
                override fun onCurrentUpdated(currentPoint: Cr2dCurrentPoint) { events.add("current ${currentPoint.x},${currentPoint.y}") }
                override fun onTargetUpdated(targetPoint: Cr2dTargetPoint) { events.add("target ${targetPoint.number} ${targetPoint.x},${targetPoint.y}") }
                override fun onTargetsConditionUpdated(validated: Int, total: Int) { events.add("reached $validated/$total") }
            })
            val camera = capturing(handler)!!
            w = camera.parameters.previewSize.width
            h = camera.parameters.previewSize.height
            // A null entry becomes a frame with no bright square; a pair's fractions turn into
            // pixels, so 0.75 to 0.5 at 640x480 is (480, 240).
            faces.forEach { camera.feed(frame(w, h, it?.let { (x, y) -> (x * w).toInt() to (y * h).toInt() })) }
            // Recorded after the last frame, so each expected list ends with the handler's status
            // once the engine has ended the capture.
            events.add("${handler.captureStatus}") // the engine ended the capture, the preview goes on
            handler.destroy()
            return events
        }
        // passive: the first frame with a face ends the capture
        var events = capture(FaceCaptureOptions(FaceLiveness.PASSIVE), null, 0.5 to 0.5)
        assertEquals(listOf("tracking ${w / 2},${h / 2}", "face ${w}x$h", "PREVIEW"), events)
        // active: the face must move
        events = capture(FaceCaptureOptions(FaceLiveness.MEDIUM), 0.5 to 0.5, 0.5 to 0.5, 0.75 to 0.5)
        assertEquals(listOf("tracking ${w / 2},${h / 2}", "tracking ${w / 2},${h / 2}", "tracking ${w * 3 / 4},${h / 2}", "face ${w}x$h", "PREVIEW"), events)
        // join the points: the face's centre reaches each target of a path of two in turn
        events = capture(FaceCaptureOptions(Cr2dConfigurationPath(2)), null, null, 0.5 to 0.5, 0.25 to 0.5, 0.75 to 0.5)
        val (first, second) = "${w / 4},${h / 2}" to "${w * 3 / 4},${h / 2}"
        assertEquals(
            listOf(
                "target 0 $first", "tracking ${w / 2},${h / 2}", "current ${w / 2},${h / 2}",
                "tracking $first", "current $first", "reached 1/2", "target 1 $second",
                "tracking $second", "current $second", "reached 2/2", "face ${w}x$h", "PREVIEW"
            ),
            events
        )
    }

    @Test
    fun timedOutFaceCaptureFailsOnceAndDelaysTheNext() {
        FakeAndroidKeyStore.install()
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_FRONT })
        // A 1 s timeout, one capture allowed before a delay, and a delay list holding a single 30
        // s wait.
        val options = FaceCaptureOptions(FaceLiveness.PASSIVE).apply {
            captureTimeout = 1
            setMaxCapturesBeforeDelay(1)
            setTimeCaptureDelayArray(listOf(30L))
        }
        val handler = FaceCaptureHandler(withPluginAsset("FACE_INIT_LITE.dat"), options)
        val failures = mutableListOf<CaptureError>()
        handler.setFaceCaptureResultListener(object : com.jalravik.mph_bio_sdk.android.sdk.msc.listeners.FaceCaptureResultListener {
            override fun onCaptureSuccess(image: FaceImage) = fail("a face after the time was out")
            override fun onCaptureFailure(captureError: CaptureError, biometricInfo: IBiometricInfo, extraInfo: Bundle) { failures.add(captureError) }
        })
        // Before any capture there is no delay to wait out.
        assertEquals(null, handler.timeToUnlock())
        val camera = capturing(handler)!!
        val size = camera.parameters.previewSize
        // Sleeping past the 1 s timeout makes the frames below arrive late, so even the one with a
        // face must not succeed.
        Thread.sleep(1000)
        camera.feed(frame(size.width, size.height, null))
        camera.feed(frame(size.width, size.height, size.width / 2 to size.height / 2))
        handler.stopCapture()
        shadowOf(getMainLooper()).idle()
        // Two frames and a stop yield a single timeout failure, not one per frame.
        assertEquals(listOf(CaptureError.CAPTURE_TIMEOUT), failures)
        // one failure is all that this capture allows before a wait of 30 s
        assertTrue("${handler.timeToUnlock()}", handler.timeToUnlock()!! in 29L..30L)
        // the next capture's scene shows the wait before it starts
        val scene = sceneView(activity)
        val controller = PassiveCaptureSceneController(scene, passiveCaptureSettings { })
        // Starting the scene on a locked handler shows the remaining wait; idle() lets the scene
        // update its text before it is read.
        controller.start(handler) {}
        idle()
        val shown = scene.findViewById<TextView>(R.id.captureDelayText).text.toString()
        // Either value is accepted, as the countdown may have ticked once.
        assertTrue(shown, shown.contains("00:30") || shown.contains("00:29"))
        controller.destroy()
        handler.destroy()
    }

    /**
     * The finger handler uses camera2, so this test registers camera2 characteristics and a shadow
     * that gives a null session handler the calling thread's looper.
     */
    @Test
    @Config(shadows = [CameraDeviceOnCallingLooper::class])
    fun fingerCaptureGivesEachFingerOfTheHand() {
        // the finger capture runs on the camera2 API: a back camera of 640x480
        val context = withPluginAsset("FINGER.dat", "initBlock_fingerV9.dat")
        val size = Size(640, 480)
        // What the finger handler's camera2 setup reads: a back camera with PRIVATE and 0x21
        // outputs of 640x480, no extra capabilities, a fixed 15 fps range, a 640x480 sensor turned
        // 90 degrees, and one autofocus region.
        val characteristics = ShadowCameraCharacteristics.newCameraCharacteristics()
        shadowOf(characteristics).apply {
            set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK)
            set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
                .addOutputSize(ImageFormat.PRIVATE, size).addOutputSize(0x21 /* the HAL's JPEG blobs */, size).build())
            set(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES, intArrayOf())
            set(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES, arrayOf(Range(15, 15)))
            set(CameraCharacteristics.SENSOR_INFO_PIXEL_ARRAY_SIZE, size)
            set(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, android.graphics.Rect(0, 0, 640, 480))
            set(CameraCharacteristics.SENSOR_ORIENTATION, 90)
            set(CameraCharacteristics.CONTROL_MAX_REGIONS_AF, 1)
        }
        // Registers these characteristics as camera "0" of the activity's CameraManager.
        shadowOf(context.getSystemService(CameraManager::class.java)).addCamera("0", characteristics)
        // the thumb: a bright square; four fingers: four bright bars 60 pixels wide
        assertEquals(listOf("FINGER_LEFT_THUMB 120x120"), fingers(context, BioCaptureMode.THUMB, frame(640, 480, 320 to 240)))
        // With the column shifted by 80, pixels where x is in 0..559 and x % 140 is below 60 form
        // four bars at columns 80–139, 220–279, 360–419 and 500–559, each over rows 100–379: four
        // fingers of 60x280.
        val hand = ByteArray(640 * 480 * 3 / 2) { i ->
            val x = i % 640 - 80
            // Only the Y plane (the first 640*480 bytes) carries the bars; fingers() builds its
            // own chroma planes anyway.
            if (i < 640 * 480 && x in 0 until 560 && x % 140 < 60 && i / 640 in 100 until 380) 0xC0.toByte() else 0x10
        }
        assertEquals(listOf("INDEX", "MIDDLE", "RING", "LITTLE").map { "FINGER_LEFT_$it 60x280" }, fingers(context, BioCaptureMode.AUTO, hand))
        // a thumb shown after the capture's time (1 s) is out: the capture fails, once
        assertEquals(listOf("CAPTURE_TIMEOUT"), fingers(context, BioCaptureMode.THUMB, frame(640, 480, 320 to 240), 1))
    }

    /**
     * The action throws IllegalStateException through error(); the callbacks' adapter must turn it
     * into onError with UNKNOWN and never call onSuccess.
     */
    @Test
    fun asyncCaptureHandlerFailingWithAnyErrorIsReportedToTheCallbacks() {
        val errors = mutableListOf<BioCaptureHandlerError>()
        CoroutinesAsyncEngine.submit(AsyncActions.action<Unit> { error("no camera") }, AsyncCallbacks.fromMscAsyncCallbacks(object : MscAsyncCallbacks<Unit> {
            override fun onPreExecute() {}
            override fun onSuccess(result: Unit) = fail("a handler")
            override fun onError(e: BioCaptureHandlerError) { errors.add(e) }
        }))
        // Runs the main looper until the error callback has filled the list.
        assertTrue(idleUntil { errors.isNotEmpty() })
        assertEquals(listOf(BioCaptureHandlerError.UNKNOWN), errors)
    }

    /**
     * For each raw format code, a buffer of 8 pixels with a row stride of 4 pixels' bytes converts
     * to a row stride of 4 * size; code 7, at 3 bytes a pixel, gives 12.
     */
    @Test
    fun rawImagesOfTwoThreeOrFourBytesAPixelNeedRowsOfThoseBytes() {
        // a 4x2 image: Y16LE (code 1) and A8Y8 (9) of 2 bytes a pixel, YUV444 (7) of 3, AYUV444 (8) of 4
        for ((code, size) in listOf(1 to 2, 9 to 2, 7 to 3, 8 to 4)) {
            assertEquals(4 * size, ImageUtils.RAWToRAW(ByteArray(8 * size), code, 4, 2, 4 * size, 500).stride())
            // An 8-byte buffer with a 4-byte row stride is too short for any of these formats,
            // which take at least 2 bytes a pixel, so the conversion must throw.
            assertThrows(BadParametersException::class.java) { ImageUtils.RAWToRAW(ByteArray(8), code, 4, 2, 4, 500) }
        }
    }

    @Test
    fun fingerCaptureRecordKeepsItsAttemptNumberAndMaximumApart() {
        // Only the attempt number is set; the maximum stays at its default 0, so setting one must
        // not fill the other.
        val record = FingerCaptureDataBuilder().setAttemptNumber(2).build()
        assertEquals(2, record.attemptNumber)
        assertEquals(0, record.maxNumberOfCaptures)
    }

    /** The images (or the failure) of a finger capture on the left hand in this mode, on one camera frame, after [timeout] s if given. */
    private fun fingers(context: Activity, mode: BioCaptureMode, nv21: ByteArray, timeout: Long = 0): List<String> {
        // The timeout is set only when one is given; 0 keeps the options' default.
        val handler = FingerCaptureHandler(context, FingerCaptureOptions(mode, Hand.LEFT).apply { if (timeout > 0) captureTimeout = timeout })
        val results = mutableListOf<String>()
        handler.setFingerCaptureResultListener(object : FingerCaptureResultListener {
            override fun onCaptureSuccess(images: List<MorphoImage>, captureResult: FingerCaptureResult) { images.mapTo(results) { "${it.biometricLocation} ${it.width}x${it.height}" } }
            override fun onCaptureFailure(captureError: CaptureError, biometricInfo: IBiometricInfo, extraInfo: Bundle) { results.add("$captureError") }
        })
        MSCEngine.getInstance().setSurfaceTexture(SurfaceTexture(1))
        // The returned legacy camera is not used: frames reach the engine directly below.
        capturing(handler)
        // Sleeps the whole timeout before the frame, so a capture with a timeout sees its only
        // frame late.
        if (timeout > 0) Thread.sleep(timeout * 1000)
        // the camera gives a frame in three planes (Y, then U and V at half size)
        val y = ByteBuffer.allocateDirect(640 * 480).put(nv21, 0, 640 * 480)
        // U and V share one buffer of 320*240 bytes set to -128 (0x80), the neutral chroma value.
        val uv = ByteBuffer.allocateDirect(320 * 240).put(ByteArray(320 * 240) { -128 })
        val image = object : Image() {
            override fun getFormat() = ImageFormat.YUV_420_888
            override fun getWidth() = 640
            override fun getHeight() = 480
            override fun getTimestamp() = 0L
            override fun getTransform() = 0
            override fun getScalingMode() = 0
            override fun close() {}
            // Row strides of 640 and 320 with a pixel stride of 1: tightly packed planes, as
            // YUV_420_888 allows.
            override fun getPlanes(): Array<Plane> = arrayOf(plane(y, 640, 1), plane(uv, 320, 1), plane(uv, 320, 1))
        }
        // The frame goes to the engine's camera utilities through their private processYuvImage,
        // reached by reflection, as a camera2 image would.
        val utils = MSCEngine::class.java.getDeclaredField("cameraUtils").apply { isAccessible = true }.get(MSCEngine.getInstance())
        utils.javaClass.getDeclaredMethod("processYuvImage", Image::class.java).apply { isAccessible = true }.invoke(utils, image)
        // Posted results run before the handler is destroyed and the list returned.
        shadowOf(getMainLooper()).idle()
        handler.destroy()
        return results
    }

    private fun plane(buffer: ByteBuffer, rowStride: Int, pixelStride: Int) = object : Image.Plane() {
        override fun getRowStride() = rowStride
        override fun getPixelStride() = pixelStride
        override fun getBuffer(): ByteBuffer = buffer
    }

    /**
     * Reads an MRZ through a local helper, twice, then a PDF417 barcode with a second handler on
     * the same activity.
     */
    @Test
    fun documentCaptureReadsTheMrzAndThePdf417Barcode() {
        // A back-facing legacy camera with id 0, which the document handlers open.
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK })
        val context = withPluginAsset("MRZ.dat", "BARCODE.dat")
        /** The MRZ capture of a document whose MRZ the engine reads as these lines (it has no OCR). */
        fun mrzRead(lines: List<String>): List<String> {
            val read = mutableListOf<String>()
            val mrz = DocumentCaptureHandler(context, DocumentCaptureOptions(DocumentCaptureMode.READ_MRZ))
            mrz.setDocumentCaptureListener(object : DocumentCaptureListener {
                override fun onCaptureImageDocument(image: DocumentImage) = fail("image")
                override fun onCaptureFieldImageDocument(image: DocumentImage, labelName: String) = fail("field")
                override fun onMRZDocumentRead(mrzLines: List<IMRZLine>, mrzRecord: IMrzRecord?) {
                    read.add(mrzLines.joinToString("/") { "${it.lineNumber}:${it.text}" })
                    read.add("${mrzRecord?.documentNumber} ${mrzRecord?.surname}")
                }
                override fun onCaptureFinish() { read.add("finished") }
                override fun onDocumentCaptureFailure(captureError: DocumentCaptureError) = fail("$captureError")
            })
            val camera = capturing(mrz)!!
            // The lines, joined by newlines, are set on the engine under parameter 221185 after
            // the capture starts and before the frame; the listener then reports them as the MRZ
            // read.
            MSCEngine.getInstance().SetStringParameter(221185, lines.joinToString("\n"))
            // An all-zero NV21 frame of the preview's size, width * height * 3 / 2 bytes.
            camera.feed(ByteArray(camera.parameters.previewSize.let { it.width * it.height * 3 / 2 }))
            mrz.destroy()
            return read
        }
        // A three-line MRZ of 30 characters a line; the document number D23145890 is followed by
        // its check digit 7.
        val lines = listOf("I<UTOD231458907<<<<<<<<<<<<<<<", "7408122F1204159UTO<<<<<<<<<<<6", "ERIKSSON<<ANNA<MARIA<<<<<<<<<<")
        fun numbered(lines: List<String>) = lines.mapIndexed { i, l -> "${i + 1}:$l" }.joinToString("/")
        // The check digit holds: with weights 7, 3, 1 repeated, D (13) 2 3 1 4 5 8 9 0 sums to
        // 91+6+3+7+12+5+56+27+0 = 207, and 207 mod 10 is 7.
        assertEquals(listOf(numbered(lines), "D23145890 ERIKSSON", "finished"), mrzRead(lines))
        // a wrong check digit of the document number: the lines are read, with no record
        val wrong = listOf(lines[0].replace("D231458907", "D231458908"), lines[1], lines[2])
        // With the check digit changed to 8 the lines are still reported, but the record is null,
        // printed as "null null".
        assertEquals(listOf(numbered(wrong), "null null", "finished"), mrzRead(wrong))

        val read = mutableListOf<String>()
        // A second handler in barcode mode; the barcode's text is set on the engine as a buffer
        // under parameter 233473 before the frame.
        val barcode = DocumentCaptureHandler(context, DocumentCaptureOptions(DocumentCaptureMode.QR_CODE_PDF_417))
        barcode.setBarcodeListener(object : BarcodeListener {
            // single() fails unless exactly one barcode was read.
            override fun onBarcodeRead(capture: List<String?>) { read.add("barcode ${capture.single()}") }
            override fun onCaptureFinish() { read.add("finished") }
            override fun onDocumentCaptureFailure(captureError: DocumentCaptureError) = fail("$captureError")
        })
        val camera = capturing(barcode)!!
        val data = """{"cnie":"AB123456","nom":"ERIKSSON"}""".toByteArray()
        MSCEngine.getInstance().SetBufferParameter(233473, RTBuffer(data, data.size))
        camera.feed(ByteArray(camera.parameters.previewSize.let { it.width * it.height * 3 / 2 }))
        // The listener gets the bytes back as the same text, then the finish.
        assertEquals(listOf("barcode ${String(data)}", "finished"), read)
    }

    /**
     * One handler, two documents: each read must hold only that document's lines.
     */
    @Test
    fun secondMrzCaptureGivesOnlyItsOwnLines() {
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK })
        val read = mutableListOf<String>()
        val mrz = DocumentCaptureHandler(withPluginAsset("MRZ.dat"), DocumentCaptureOptions(DocumentCaptureMode.READ_MRZ))
        mrz.setDocumentCaptureListener(object : DocumentCaptureListener {
            override fun onCaptureImageDocument(image: DocumentImage) = fail("image")
            override fun onCaptureFieldImageDocument(image: DocumentImage, labelName: String) = fail("field")
            override fun onMRZDocumentRead(mrzLines: List<IMRZLine>, mrzRecord: IMrzRecord?) { read.add(mrzLines.joinToString("/") { it.text }) }
            // Stopping inside onCaptureFinish ends each capture, so the loop must restart it
            // before the next document.
            override fun onCaptureFinish() = mrz.stopCapture() // as DocumentFragment does
            override fun onDocumentCaptureFailure(captureError: DocumentCaptureError) = fail("$captureError")
        })
        val camera = capturing(mrz)!!
        // two documents, one after the other, on the same handler
        for (lines in listOf("A<FIRST\nB<FIRST", "C<SECOND\nD<SECOND")) {
            // The first pass uses the capture that capturing started; later passes restart it once
            // a document has been read.
            if (read.isNotEmpty()) mrz.startCapture()
            MSCEngine.getInstance().SetStringParameter(221185, lines)
            camera.feed(ByteArray(camera.parameters.previewSize.let { it.width * it.height * 3 / 2 }))
        }
        mrz.destroy()
        // Lines carried over from the first document would show up in the second entry.
        assertEquals(listOf("A<FIRST/B<FIRST", "C<SECOND/D<SECOND"), read)
    }

    /**
     * Events recorded during one start of the SDK reach the configured server at the next start,
     * with the configured API key.
     */
    @Test
    fun analyticsKeptDuringARunReachTheServerAtTheNextStart() {
        AnalyticsServerStandIn().use { server ->
            LoggingManager.enabled = false // a new start of the SDK
            BioSdk.enableAnalytics(Network.DEFAULT, AnalyticsConfigurationData.EuServer(server.url(), "key-1"))
            BioSdk.createLicenseManager(activity)
            // Two encodings (reference and candidate) and one authentication: the three events the
            // server must receive, in that order.
            authenticate(BioMatcherHandler(withPluginAsset("initBlock_F5_4_LOW75.dat"), BioMatcherSettings()), true)
            // Reset again so the second createLicenseManager acts as the next start and sends the
            // kept events.
            LoggingManager.enabled = false // the next start sends what the last one kept
            BioSdk.createLicenseManager(activity)
            // Polls every 20 ms for up to 10 s before the events are asserted.
            val deadline = System.currentTimeMillis() + 10000
            while (server.events().isEmpty() && System.currentTimeMillis() < deadline) Thread.sleep(20)
            assertEquals(listOf("ENCODING", "ENCODING", "AUTHENTICATION"), server.events().map { it.get("type").asString })
            assertEquals(listOf("key-1"), server.apiKeys())
        }
    }

    /**
     * Starts the handler's preview (on a worker thread, which may post to the main looper), or the
     * scene that starts it, then its capture.
     */
    private fun capturing(handler: ICaptureHandler, scene: SceneController? = null, start: () -> Unit = handler::startCapture): Camera? {
        // Counted down once the preview, or the scene, reports it has started.
        val started = CountDownLatch(1)
        // A scene starts the preview itself and runs the lambda on start; without one,
        // startPreview's listener counts down and a preview error fails the test.
        if (scene != null) scene.start(handler as IBioCaptureHandler) { started.countDown() }
        else handler.startPreview(object : PreviewStatusListener {
            override fun onStarted() = started.countDown()
            override fun onError(exception: MSCException) = fail("preview: $exception")
        })
        val deadline = System.currentTimeMillis() + 5000
        // Alternates 16 ms of the main looper with a 10 ms wait on the latch, for up to 5 s, so
        // starts that post to the main looper and starts on a worker thread both complete.
        while (started.count > 0 && System.currentTimeMillis() < deadline) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(16))
            started.await(10, TimeUnit.MILLISECONDS)
        }
        // Fails here, rather than later on a null camera, when the preview never started.
        assertEquals("the preview did not start", 0L, started.count)
        // The capture starts only after the preview is running.
        start()
        val engine = MSCEngine.getInstance()
        // The legacy camera sits in a field declared on a superclass of the engine's camera
        // utilities, hence superclassField; the result is nullable, and fingers() ignores it.
        val utils = MSCEngine::class.java.getDeclaredField("cameraUtils").apply { isAccessible = true }.get(engine)
        return utils.javaClass.superclassField("camera").get(utils) as Camera?
    }

    /** The camera gives a preview frame to the engine. */
    private fun Camera.feed(nv21: ByteArray) {
        // The shadow camera hands the bytes to the registered preview callback, as a real frame
        // would arrive.
        shadowOf(this).invokePreviewCallback(nv21)
        // Idling runs the engine's posted callbacks, so listeners have fired when feed returns.
        shadowOf(getMainLooper()).idle()
    }

    /** An NV21 frame, dark, with a bright square (a face or a finger) centred on [centre] if given. */
    private fun frame(w: Int, h: Int, centre: Pair<Int, Int>?): ByteArray {
        // For 640x480, side is 120 and a centre of (320, 240) lights columns 260–379 and rows
        // 180–299.
        val side = minOf(w, h) / 4
        return ByteArray(w * h * 3 / 2) { i ->
            val x = i % w - (centre?.first ?: -w) + side / 2
            val y = i / w - (centre?.second ?: -h) + side / 2
            // Only the Y plane gets the square (0xC0); every other luma byte and every chroma byte
            // is 0x10.
            if (i < w * h && x in 0 until side && y in 0 until side) 0xC0.toByte() else 0x10
        }
    }

    /** A 64x64 grey face image: a gradient across (or down) with a bright square. */
    private fun face(across: Boolean): FaceImage {
        // With across true the square covers 8–23 and brightness grows by 3 per column; otherwise
        // it covers 40–55 and grows per row, reaching 63 * 3 = 189 at the far edge.
        val px = ByteArray(64 * 64) { i ->
            val x = i % 64
            val y = i / 64
            val square = if (across) 8 else 40
            if (x in square until square + 16 && y in square until square + 16) 250.toByte() else ((if (across) x else y) * 3).toByte()
        }
        // A row stride of 64 and colour space Y8 match the one byte a pixel above; the metadata is
        // empty.
        return FaceImage(BiometricLocation.FACE_FRONTAL, BiometricModality.FACE, px, 64, 64, 64, ColorSpace.Y8, 500f,
            Metadata(ByteArray(0), BytesReader { ByteArray(0) }))
    }

    /** An activity with these plugin files in its assets' feature_configuration folder. */
    private fun withPluginAsset(vararg names: String): Activity {
        // A temporary zip laid out as an APK, deleted when the JVM exits.
        val apk = File.createTempFile("plugin", ".apk").apply { deleteOnExit() }
        ZipOutputStream(apk.outputStream()).use {
            for (name in names) {
                // Every plugin file sits under assets/feature_configuration/ with the same three
                // bytes 1, 2, 3, so only each file's name and presence count.
                it.putNextEntry(ZipEntry("assets/feature_configuration/$name"))
                it.write(byteArrayOf(1, 2, 3))
                it.closeEntry()
            }
        }
        // A new AssetManager, made by reflection with the zip added as an asset path, replaces the
        // companion's previous one; it stays set after the call for any later PluginActivity.
        pluginAssets = AssetManager::class.java.getDeclaredConstructor().newInstance().also {
            AssetManager::class.java.getMethod("addAssetPath", String::class.java).invoke(it, apk.path)
        }
        // Built after pluginAssets is set, so this activity's getAssets() serves the zip's files.
        return Robolectric.buildActivity(PluginActivity::class.java).setup().get()
    }

    /**
     * Robolectric's camera device posts a capture session's state to the handler given, which the
     * camera2 API lets be null (the calling thread's looper then), as the finger capture gives it.
     */
    @Implements(className = "android.hardware.camera2.impl.CameraDeviceImpl", isInAndroidSdk = false)
    class CameraDeviceOnCallingLooper : ShadowCameraDeviceImpl() {
        /**
         * A null handler is replaced by one on the calling thread's looper before the shadow
         * posts; myLooper()!! throws if that thread has no looper.
         */
        @Implementation
        override fun createCaptureSession(outputs: MutableList<Surface>?, callback: CameraCaptureSession.StateCallback?, handler: Handler?) =
            super.createCaptureSession(outputs, callback, handler ?: Handler(Looper.myLooper()!!))
    }

    class PluginActivity : Activity() {
        /**
         * Falls back to the normal assets when no plugin zip has been set.
         */
        override fun getAssets(): AssetManager = pluginAssets ?: super.getAssets()
    }

    companion object {
        /**
         * Kept in the companion so PluginActivity, which Robolectric builds with no arguments, can
         * reach it; it is process-wide and never cleared.
         */
        private var pluginAssets: AssetManager? = null
    }

    /**
     * Searches this class, then each superclass, for a declared field of this name, opens the
     * first one found to reflection and returns it; throws NoSuchFieldException when none declares
     * it.
     */
    private fun Class<*>.superclassField(name: String): java.lang.reflect.Field {
        var c: Class<*>? = this
        while (c != null) {
            c.declaredFields.find { it.name == name }?.let { return it.apply { isAccessible = true } }
            c = c.superclass
        }
        throw NoSuchFieldException(name)
    }
}
