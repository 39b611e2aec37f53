/*
 * Builds a working document capture inside a Robolectric activity for the wrapper tests. A
 * back-facing camera is registered with ShadowCamera, CaptureFactory creates the engine wrapper,
 * the test's session factory supplies the listener, and MscWrapper ties them to the activity's
 * lifecycle. A test constructs the capture and then polls with waitFor, which advances the main
 * looper and can feed a synthetic NV21 card frame to the camera's preview callback. close drives
 * the activity to destroyed, and camera reads the open Camera out of the MSCEngine singleton by
 * reflection.
 */
package com.dramevik.capture.document.wrapper

import android.hardware.Camera
import android.os.Looper
import androidx.activity.ComponentActivity
import com.dramevik.capture.document.api.CaptureUseCase
import com.dramevik.capture.document.wrapper.capture.DeviceInfoProvider
import com.dramevik.capture.document.wrapper.capture.DocumentCaptureState
import com.dramevik.capture.document.wrapper.capture.LicenseInfo
import com.dramevik.capture.document.wrapper.options.CameraConfiguration
import com.dramevik.capture.document.wrapper.options.CaptureAdditionalOptions
import com.dramevik.capture.document.wrapper.options.CaptureModeConfiguration
import com.dramevik.capture.document.wrapper.options.CaptureOptions
import com.dramevik.capture.document.wrapper.options.constants.DocumentScanType
import com.dramevik.capture.document.wrapper.options.constants.LogLevel
import com.dramevik.capture.document.wrapper.options.constants.OnOffState
import com.dramevik.capture.document.wrapper.options.constants.QualityLevel
import com.dramevik.capture.document.wrapper.options.constants.RecordingType
import com.dramevik.capture.document.wrapper.options.constants.SwitchState
import com.dramevik.capture.document.wrapper.network.CaptureFactory
import com.dramevik.capture.document.wrapper.network.PluginLoader
import com.dramevik.capture.document.wrapper.options.constants.CameraSide
import com.dramevik.capture.document.wrapper.options.constants.CaptureApp
import com.dramevik.capture.document.wrapper.processing.DocumentController
import java.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import morpho.urt.msc.mscengine.MSCEngine
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCamera

/**
 * A document capture built as CaptureView.setUp builds it once its licence check has passed (the
 * engine, its callbacks and the wrapper, whose preview starts on a scope of its own), on a host
 * screen whose lifecycle starts and ends it; the rear camera gives its preview frames to the engine.
 * A session that gets no pages from a server is given them ([pages]).
 */
internal class HostedCapture(
    useCase: CaptureUseCase,
    recorder: DocumentController?,
    pages: DocumentCaptureConfiguration? = null,
    session: (DocumentCaptureState) -> DocumentCaptureListener
) {
    /**
     * buildActivity only creates the controller; host.setup() at the end of init starts the
     * activity.
     */
    private val host = Robolectric.buildActivity(ComponentActivity::class.java)
    val engine: MscEngineWrapper
    val wrapper: MscWrapper

    init {
        // Camera id 0 is registered as back-facing before anything opens a camera, so the REAR
        // configuration can find it.
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK })
        val context = host.get()
        val state = DocumentCaptureState(useCase, emptyList(), false, DeviceInfoProvider(context), LicenseInfo("v3", "profile"))
        val options = CaptureOptions(
            CaptureModeConfiguration(CaptureApp.DOC, RecordingType.TRACK, DocumentScanType.GENERIC, LogLevel.ERROR),
            CameraConfiguration(SwitchState.OFF, CameraSide.REAR),
            CaptureAdditionalOptions(useCase.timeout, 200, OnOffState.ON, OnOffState.OFF, OnOffState.OFF, QualityLevel.LOW_SPEED_HIGH_QUALITY)
        )
        engine = CaptureFactory(context).createImageCapture(recorder, options, PluginLoader(context), state)
        // The session factory gets the same state object the engine was built with, so both share
        // one DocumentCaptureState.
        val capture = session(state)
        // Dispatchers.Default puts the wrapper's work on background threads, which is why waitFor
        // sleeps in real time as well as idling the looper.
        wrapper = MscWrapper(engine, MscCallbackRegistrar(capture, engine), capture, CoroutineScope(Dispatchers.Default))
        // The lifecycle is attached and setUp runs before host.setup() moves the activity to
        // resumed, so those transitions happen with the wrapper already in place.
        wrapper.setLifecycle(context.lifecycle)
        wrapper.setUp()
        pages?.let(wrapper::setUpDocumentCaptureConfiguration)
        host.setup()
    }

    /** Waits (the host's time going on) until [done]; the camera meanwhile shows a card, if [card]. */
    fun waitFor(card: Boolean = false, done: () -> Boolean) {
        // The wait lasts ten seconds of real time. On timeout it returns quietly and leaves the
        // caller's assertion to fail.
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            // A fresh card frame, sized to the camera's current preview size, is pushed each
            // round, but only when card is true and a camera is open.
            camera()?.takeIf { card }?.let { shadowOf(it).invokePreviewCallback(card(it.parameters.previewSize)) }
            // Each round advances the main looper by 100 ms of simulated time and sleeps 10 ms of
            // real time for background threads.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(10)
        }
    }

    /** The engine runs a capture. */
    fun capturing() = MSCEngine.getInstance().state.name == "IS_START"

    /** The host screen goes away: the capture and its preview stop, the engine closes. */
    fun close() {
        host.pause().stop().destroy()
    }

    private fun camera(): Camera? {
        // The engine holds its camera in the private fields cameraUtils and camera, read here by
        // reflection. Null means no camera is open yet.
        val utils = MSCEngine::class.java.getDeclaredField("cameraUtils").apply { isAccessible = true }.get(MSCEngine.getInstance())
        return utils?.let { it.javaClass.getDeclaredField("camera").apply { isAccessible = true }.get(it) as Camera? }
    }

    /** An NV21 frame of a card (bright, with lines of print) in the middle of a dark scene. */
    private fun card(size: Camera.Size): ByteArray {
        val (w, h) = size.width to size.height
        // The card is three fifths of the frame width with a 5:8 height ratio; a 640 x 480 preview
        // gives a 384 x 240 card.
        val cw = w * 3 / 5
        val ch = cw * 5 / 8
        // NV21 is a full-size luma plane followed by interleaved chroma at quarter resolution, so
        // the frame holds w*h*3/2 bytes: 460800 for 640 x 480.
        return ByteArray(w * h * 3 / 2) { i ->
            val x = i % w - (w - cw) / 2
            // x and y are measured from the top-left of the centred card. Chroma indices give y
            // values past the card, but the first branch below catches them.
            val y = i / w - (h - ch) / 2
            when {
                // Every chroma byte is the neutral 0x80, so the frame is greyscale.
                i >= w * h -> 0x80.toByte()
                // Everything outside the card is dark background.
                x !in 0 until cw || y !in 0 until ch -> 0x10
                // Print lines fill rows 4 to 7 of every 12, dashed in 3-pixel runs every 6, with
                // an 8-pixel margin on each side. The rest of the card is bright.
                y % 12 in 4..7 && x % 6 < 3 && x in 8 until cw - 8 -> 0x30
                else -> 0xC0.toByte()
            }
        }
    }
}
