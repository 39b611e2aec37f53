/*
 * Runs whole remote capture sessions through HostedCapture against a CaptureSessionServerStandIn
 * and, in the failure case, an AnalyticsServerStandIn. startSession wires a RemoteListener, which
 * records results and captured pages and approves them at once, and a FeedbackListener into a
 * RemoteUseCase. CaptureFactory.createCapture then builds the session with the counting recorder.
 * Callbacks can run on background threads while the test thread reads what they record, hence the
 * CopyOnWriteArrayList fields and the volatile frames. One test drives both card sides and checks
 * the uploads and finish body; the other checks an authentication failure and its analytics event.
 */
package com.dramevik.capture.document.wrapper.network

import android.content.Context
import com.dramevik.capture.document.analytics.AnalyticsConfigurationData
import com.dramevik.capture.document.analytics.AnalyticsSettings
import com.dramevik.capture.document.analytics.event.Provider
import com.dramevik.capture.document.api.FeedbackListener
import com.dramevik.capture.document.api.RemoteListener
import com.dramevik.capture.document.api.RemoteUseCase
import com.dramevik.capture.document.api.model.CaptureFeedback
import com.dramevik.capture.document.api.model.CaptureResult
import com.dramevik.capture.document.api.model.DocumentImage
import com.dramevik.capture.document.api.model.DocumentSide
import com.dramevik.capture.document.api.model.Failure
import com.dramevik.capture.document.api.model.FailureType
import com.dramevik.capture.document.api.remote.CaptureFinalizer
import com.dramevik.capture.document.api.remote.SessionInfo
import com.dramevik.capture.document.standin.CaptureSessionServerStandIn
import com.dramevik.capture.document.wrapper.HostedCapture
import com.dramevik.capture.document.wrapper.TimeoutCounter
import com.dramevik.capture.document.wrapper.callback.image.MrzKey
import com.dramevik.capture.document.wrapper.processing.DocumentController
import com.dramevik.capture.document.wrapper.processing.VideoCaptureResult
import com.dramevik.capture.document.wrapper.processing.VideoCaptureSuccess
import com.dramevik.capture.document.wrapper.processing.VideoRecordingOptions
import com.dramevik.logging.standin.AnalyticsServerStandIn
import java.io.File
import java.security.MessageDigest
import java.util.concurrent.CopyOnWriteArrayList
import morpho.urt.msc.mscengine.MSCEngine
import morpho.urt.msc.models.RTImage
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The remote capture session, as CaptureView sets it up behind its licence check, on the engine's
 * stand-in and against the capture session server's stand-in. The video recorder, which needs an
 * encoder, counts the preview frames that it is given and makes that count its video.
 */
@RunWith(RobolectricTestRunner::class)
class RemoteCaptureTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val results = CopyOnWriteArrayList<CaptureResult>()
    private val captured = CopyOnWriteArrayList<List<DocumentImage>>()
    private val feedback = CopyOnWriteArrayList<CaptureFeedback>()
    private var capture: HostedCapture? = null

    private val recorder = object : DocumentController {
        // calls records setState options and the start and stop markers in order, so a test can
        // check that the recorder was stopped.
        val calls = CopyOnWriteArrayList<Any>()
        @Volatile var frames = 0
        // Each frame handed to setImage counts once.
        override fun setImage(image: RTImage) { frames++ }
        override fun setState(options: VideoRecordingOptions) { calls.add(options) }
        override fun start() { calls.add("start") }
        override fun stop() { calls.add("stop") }
        // The video is a temp file whose text is the frame count followed by " frames", which the
        // upload check matches by its suffix.
        override suspend fun awaitResult(): VideoCaptureResult =
            VideoCaptureSuccess(File.createTempFile("video", ".mp4").apply { writeText("$frames frames") }.path)
    }

    /** The session starts; the host approves the pages that it is shown. */
    private fun startSession(server: CaptureSessionServerStandIn, apiKey: String): HostedCapture {
        val listener = object : RemoteListener {
            override fun onResult(result: CaptureResult) { results.add(result) }
            // Approving inside the callback lets the session go on to upload without the test
            // stepping in.
            override fun onDocumentCaptured(images: List<DocumentImage>, captureFinalizer: CaptureFinalizer) {
                captured.add(images)
                captureFinalizer.approveImages()
            }
        }
        val hints = object : FeedbackListener {
            override fun onFeedback(feedback: CaptureFeedback) { this@RemoteCaptureTest.feedback.add(feedback) }
        }
        val useCase = RemoteUseCase(hints, listener, SessionInfo("session-1", apiKey, server.url()))
        // The same recorder goes to both the engine and the session.
        return HostedCapture(useCase, recorder) { state ->
            CaptureFactory(context).createCapture(useCase, TimeoutCounter(useCase.timeout), recorder, state)
        }.also { capture = it }
    }

    @After
    fun hostScreenGoes() {
        // Null when a test failed before startSession.
        capture?.close()
    }

    @Test
    fun bothPagesOfTheCardAreCapturedUploadedAndTheSessionFinished() {
        CaptureSessionServerStandIn("session-1", "api-key").use { server ->
            val capture = startSession(server, "api-key")
            // the front page: the holder is asked to turn the card
            capture.waitFor(card = true) { CaptureFeedback.FLIP_DOCUMENT in feedback }
            // the back page, whose MRZ the server's rules want, as the engine (which has no OCR) reads it
            MSCEngine.getInstance().SetStringParameter(
                MrzKey.MRZ_LINE.code,
                "I<UTOD231458907<<<<<<<<<<<<<<<\n7408122F1204159UTO<<<<<<<<<<<6\nERIKSSON<<ANNA<MARIA<<<<<<<<<<"
            )
            // Frames keep coming until a result is recorded.
            capture.waitFor(card = true) { results.isNotEmpty() }
            // Results are compared by class name, so only the kind of result is checked here.
            assertEquals(listOf("Success"), results.map { it.javaClass.simpleName })
            // single() also asserts that the host was shown pages exactly once, with both sides
            // together.
            val images = captured.single()
            assertEquals(listOf(DocumentSide.FRONT, DocumentSide.BACK), images.map { it.side })
            val uploads = server.uploads()
            // The bytes the host approved must be exactly the bytes the server received for each
            // side.
            assertArrayEquals(images[0].data, uploads["front"])
            assertArrayEquals(images[1].data, uploads["back"])
            // The video upload is the recorder's text file, so it ends with " frames" whatever the
            // count.
            assertTrue(String(uploads["video"]!!).endsWith(" frames"))
            // This is the lowercase hex SHA-256 of the back page, which the finish request body
            // must carry.
            val hash = MessageDigest.getInstance("SHA-256").digest(images[1].data).joinToString("") { "%02x".format(it) }
            // The finish body doubles as the failure message, so a mismatch shows what was sent.
            assertTrue(server.finishBody(), server.finishBody()!!.contains(hash))
        }
    }

    @Test
    fun refusedApiKeyEndsTheCaptureWithAnAuthenticationFailureReportedToTheAnalyticsServer() {
        AnalyticsServerStandIn().use { analytics ->
            AnalyticsSettings.disableAnalytics()
            // Analytics is turned off and on again so that this test's configuration, with its own
            // key and the local analytics server, replaces whatever was set before.
            AnalyticsSettings.enableAnalytics(
                AnalyticsSettings.NetworkType.DEFAULT,
                AnalyticsConfigurationData.FixedServerConfiguration(analytics.url(), "analytics-key")
            )
            AnalyticsSettings.initializeAnalytics(context, Provider.MSC, "profile")
            CaptureSessionServerStandIn("session-1", "api-key").use { server ->
                val capture = startSession(server, "other-key")
                // No card frames are fed, because the failure comes before any page is needed. The
                // wait also covers the analytics event, which arrives separately.
                capture.waitFor { results.isNotEmpty() && analytics.events().isNotEmpty() }
                assertEquals(listOf(Failure(FailureType.AUTHENTICATION, 3401, "Missing or invalid apiKey header.")), results)
                // A failed session still stops both the video recorder and the engine.
                assertTrue("stop" in recorder.calls)
                assertFalse(capture.capturing())
            }
            // Read after the session server has closed; exactly one event must have been sent.
            val event = analytics.events().single()
            assertEquals("FAILURE", event.get("status").asString)
            assertEquals("AUTHENTICATION", event.getAsJsonObject("error").get("type").asString)
            assertEquals(3401, event.getAsJsonObject("error").get("code").asInt)
            // Analytics requests carry the analytics key, not the capture session's key.
            assertEquals(listOf("analytics-key"), analytics.apiKeys())
        }
    }
}
