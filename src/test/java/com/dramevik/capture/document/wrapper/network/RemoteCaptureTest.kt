package com.dramevik.capture.document.wrapper.network

import android.content.Context
import android.os.Looper
import com.dramevik.capture.document.analytics.AnalyticsConfigurationData
import com.dramevik.capture.document.analytics.AnalyticsSettings
import com.dramevik.capture.document.analytics.event.Provider
import com.dramevik.capture.document.api.DefaultListeners
import com.dramevik.capture.document.api.RemoteListener
import com.dramevik.capture.document.api.RemoteUseCase
import com.dramevik.capture.document.api.model.CaptureResult
import com.dramevik.capture.document.api.model.DocumentImage
import com.dramevik.capture.document.api.model.Failure
import com.dramevik.capture.document.api.model.FailureType
import com.dramevik.capture.document.api.remote.CaptureFinalizer
import com.dramevik.capture.document.api.remote.SessionInfo
import com.dramevik.capture.document.standin.CaptureSessionServerStandIn
import com.dramevik.capture.document.wrapper.CaptureManager
import com.dramevik.capture.document.wrapper.DetectorType
import com.dramevik.capture.document.wrapper.DocumentCaptureConfiguration
import com.dramevik.capture.document.wrapper.DocumentPageConfiguration
import com.dramevik.capture.document.wrapper.DocumentType
import com.dramevik.capture.document.wrapper.TimeoutCounter
import com.dramevik.capture.document.wrapper.capture.DeviceInfoProvider
import com.dramevik.capture.document.wrapper.capture.DocumentCaptureState
import com.dramevik.capture.document.wrapper.capture.LicenseInfo
import com.dramevik.capture.document.wrapper.processing.DocumentController
import com.dramevik.capture.document.wrapper.processing.VideoCaptureFailure
import com.dramevik.capture.document.wrapper.processing.VideoCaptureResult
import com.dramevik.capture.document.wrapper.processing.VideoFileMissingException
import com.dramevik.capture.document.wrapper.processing.VideoRecordingOptions
import com.dramevik.logging.standin.AnalyticsServerStandIn
import morpho.urt.msc.models.RTImage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The remote capture session, as CaptureView sets it up behind its licence check, against the
 * capture session server's stand-in. The engine side (the capture manager) and the video recorder,
 * which need a camera and an encoder, record what the session asks of them.
 */
@RunWith(RobolectricTestRunner::class)
class RemoteCaptureTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val results = mutableListOf<CaptureResult>()

    private val manager = object : CaptureManager {
        val calls = mutableListOf<Any>()
        override fun startCapture() { calls.add("start") }
        override fun stopCapture() { calls.add("stop") }
        override fun forceTimeoutChange(timeoutInMillis: Long) { calls.add(timeoutInMillis) }
        override fun onTimeout() = Unit
        override fun setUpDocumentCaptureConfiguration(documentCaptureConfiguration: DocumentCaptureConfiguration) {
            calls.add(documentCaptureConfiguration)
        }
        override fun onFirstPageScanned() = Unit
        override fun restart() { calls.add("restart") }
    }

    private val recorder = object : DocumentController {
        val calls = mutableListOf<Any>()
        override fun setImage(image: RTImage) = Unit
        override fun setState(options: VideoRecordingOptions) { calls.add(options) }
        override fun start() { calls.add("start") }
        override fun stop() { calls.add("stop") }
        override suspend fun awaitResult(): VideoCaptureResult = VideoCaptureFailure(VideoFileMissingException())
    }

    private fun startSession(server: CaptureSessionServerStandIn, apiKey: String) {
        val listener = object : RemoteListener {
            override fun onResult(result: CaptureResult) { results.add(result) }
            override fun onDocumentCaptured(images: List<DocumentImage>, captureFinalizer: CaptureFinalizer) = Unit
        }
        val useCase = RemoteUseCase(DefaultListeners.feedbackListener(), listener, SessionInfo("session-1", apiKey, server.url()))
        val state = DocumentCaptureState(useCase, emptyList(), false, DeviceInfoProvider(context), LicenseInfo("v3", "profile"))
        val capture = CaptureFactory(context).createCapture(useCase, TimeoutCounter(useCase.timeout), recorder, state)
        capture.onCaptureReady(manager)
    }

    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    @Test
    fun sessionSettingsFromTheServerDriveTheCapture() {
        CaptureSessionServerStandIn("session-1", "api-key").use { server ->
            startSession(server, "api-key")
            waitFor { "start" in recorder.calls }
            assertEquals(
                listOf(
                    20000L,
                    DocumentCaptureConfiguration(
                        DocumentType.ID1,
                        DocumentPageConfiguration(DetectorType.DISABLED, DetectorType.OPTIONAL, DetectorType.DISABLED),
                        DocumentPageConfiguration(DetectorType.MANDATORY, DetectorType.DISABLED, DetectorType.DISABLED)
                    ),
                    "start"
                ),
                manager.calls
            )
            assertEquals(listOf(VideoRecordingOptions(720, 1280, 2000000, 25), "start"), recorder.calls)
            assertTrue(results.isEmpty())
        }
    }

    @Test
    fun refusedApiKeyEndsTheCaptureWithAnAuthenticationFailureReportedToTheAnalyticsServer() {
        AnalyticsServerStandIn().use { analytics ->
            AnalyticsSettings.disableAnalytics()
            AnalyticsSettings.enableAnalytics(
                AnalyticsSettings.NetworkType.DEFAULT,
                AnalyticsConfigurationData.FixedServerConfiguration(analytics.url(), "analytics-key")
            )
            AnalyticsSettings.initializeAnalytics(context, Provider.MSC, "profile")
            CaptureSessionServerStandIn("session-1", "api-key").use { server ->
                startSession(server, "other-key")
                waitFor { results.isNotEmpty() && analytics.events().isNotEmpty() }
                assertEquals(listOf(Failure(FailureType.AUTHENTICATION, 3401, "Missing or invalid apiKey header.")), results)
                assertTrue("stop" in recorder.calls)
                assertTrue(manager.calls.isEmpty())
            }
            val event = analytics.events().single()
            assertEquals("FAILURE", event.get("status").asString)
            assertEquals("AUTHENTICATION", event.getAsJsonObject("error").get("type").asString)
            assertEquals(3401, event.getAsJsonObject("error").get("code").asInt)
            assertEquals(listOf("analytics-key"), analytics.apiKeys())
        }
    }
}
