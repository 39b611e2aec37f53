package com.dramevik.capture.document.wrapper

import android.app.Activity
import android.hardware.Camera
import com.dramevik.aamva.AAMVADecoder
import com.dramevik.capture.document.api.DefaultListeners
import com.dramevik.capture.document.api.FeedbackListener
import com.dramevik.capture.document.api.MRZListener
import com.dramevik.capture.document.api.RemoteUseCase
import com.dramevik.capture.document.api.CaptureStateListener
import com.dramevik.capture.document.api.model.CaptureFeedback
import com.dramevik.capture.document.api.model.CaptureResult
import com.dramevik.capture.document.api.model.Failure
import com.dramevik.capture.document.api.model.FailureType
import com.dramevik.capture.document.api.model.DocumentType as RecordDocumentType
import com.dramevik.capture.document.api.model.Gender
import com.dramevik.capture.document.api.model.MrzRecord
import com.dramevik.capture.document.api.remote.SessionInfo
import com.dramevik.capture.document.wrapper.callback.FeedbackHandler
import com.dramevik.capture.document.wrapper.callback.MrzStringCallback
import com.dramevik.capture.document.wrapper.callback.image.FeedbackKey
import com.dramevik.capture.document.wrapper.callback.image.StringKey
import com.dramevik.capture.document.wrapper.capture.DeviceInfoProvider
import com.dramevik.capture.document.wrapper.capture.DocumentCaptureState
import com.dramevik.capture.document.wrapper.capture.LicenseInfo
import com.dramevik.capture.document.wrapper.d.CameraConfiguration
import com.dramevik.capture.document.wrapper.d.CaptureAdditionalOptions
import com.dramevik.capture.document.wrapper.d.CaptureModeConfiguration
import com.dramevik.capture.document.wrapper.d.CaptureOptions
import com.dramevik.capture.document.wrapper.d.constants.DocumentScanType
import com.dramevik.capture.document.wrapper.d.constants.LogLevel
import com.dramevik.capture.document.wrapper.d.constants.OnOffState
import com.dramevik.capture.document.wrapper.d.constants.QualityLevel
import com.dramevik.capture.document.wrapper.d.constants.RecordingType
import com.dramevik.capture.document.wrapper.d.constants.SwitchState
import com.dramevik.capture.document.wrapper.network.PluginLoader
import com.dramevik.capture.document.wrapper.options.constants.CameraSide
import com.dramevik.capture.document.wrapper.options.constants.CaptureApp
import com.dramevik.capture.document.wrapper.utils.toListeners
import java.time.LocalDate
import java.time.Period
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import morpho.urt.msc.mscengine.MSCEngine
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowCamera

/**
 * A document capture session on the engine's stand-in, wired as CaptureView wires it behind its
 * licence check: the MRZ lines that the engine reads from the document reach the MRZ listener as a
 * parsed record.
 */
@RunWith(RobolectricTestRunner::class)
class MrzCaptureTest {
    private val context = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val finished = mutableListOf<CaptureResult>()
    private val read = mutableListOf<Pair<String, MrzRecord>>()
    private val feedback = mutableListOf<CaptureFeedback>()
    private lateinit var engine: MscEngineWrapper
    private lateinit var aggregator: CaptureCallbackAggregator

    private fun startCapture(): MscWrapper {
        val useCase = RemoteUseCase(DefaultListeners.feedbackListener(), DefaultListeners.remoteListener(), SessionInfo("s", "k", "http://127.0.0.1/"))
        val listeners = useCase.toListeners().copy(
            mrzListener = object : MRZListener {
                override fun onMRZRead(rawMrz: String, mrzRecord: MrzRecord) { read.add(rawMrz to mrzRecord) }
            },
            captureStateListener = object : CaptureStateListener {
                override fun onCaptureFinish(result: CaptureResult) { finished.add(result) }
            },
            feedbackListener = object : FeedbackListener {
                override fun onFeedback(feedback: CaptureFeedback) { this@MrzCaptureTest.feedback.add(feedback) }
            }
        )
        val state = DocumentCaptureState(useCase, emptyList(), false, DeviceInfoProvider(context), LicenseInfo("v3", "profile"))
        val options = CaptureOptions(
            CaptureModeConfiguration(CaptureApp.DOC, RecordingType.TRACK, DocumentScanType.GENERIC, LogLevel.ERROR),
            CameraConfiguration(SwitchState.OFF, CameraSide.REAR),
            CaptureAdditionalOptions(useCase.timeout, 200, OnOffState.ON, OnOffState.OFF, OnOffState.OFF, QualityLevel.LOW_SPEED_HIGH_QUALITY)
        )
        engine = MscEngineWrapper(context, options, createCaptureConfig(DocumentScanType.GENERIC), PluginLoader(context), state)
        aggregator = CaptureCallbackAggregator(listeners, useCase, AAMVADecoder(context), TimeoutCounter(useCase.timeout), null)
        val wrapper = MscWrapper(engine, MscCallbackRegistrar(aggregator, engine), aggregator, CoroutineScope(Dispatchers.Unconfined))
        wrapper.setUp()
        wrapper.setUpDocumentCaptureConfiguration(
            DocumentCaptureConfiguration(DocumentType.ID1, DocumentPageConfiguration(DetectorType.MANDATORY, DetectorType.DISABLED, DetectorType.DISABLED))
        )
        Camera.CameraInfo().also {
            it.facing = Camera.CameraInfo.CAMERA_FACING_BACK
            ShadowCamera.addCameraInfo(0, it)
        }
        wrapper.start()
        // the engine's preview status: the preview is ready, so the capture starts
        wrapper.onPreviewReady()
        return wrapper
    }

    /** The engine read a string on the document: it keeps it with its label and calls back. */
    private fun engineReads(label: String, text: String) {
        MSCEngine.getInstance().SetStringParameter(StringKey.LABEL.code, label)
        MSCEngine.getInstance().SetStringParameter(StringKey.MRZ_STRING.code, text)
        MrzStringCallback(aggregator, engine).Callback()
    }

    @Test
    fun mrzReadByTheEngineReachesTheListenerAsARecord() {
        startCapture()
        val lines = listOf("I<UTOD231458907<<<<<<<<<<<<<<<", "7408122F1204159UTO<<<<<<<<<<<6", "ERIKSSON<<ANNA<MARIA<<<<<<<<<<")
        lines.forEachIndexed { index, line -> engineReads("MRZLine${index + 1}", line) }
        val age = Period.between(LocalDate.of(1974, 8, 12), LocalDate.now()).years
        assertEquals(
            listOf(
                lines.joinToString("\n") to MrzRecord(
                    RecordDocumentType.UNKNOWN, "UTO", "UTO", "D23145890", "ANNA MARIA", "ERIKSSON",
                    age, "740812", "120415", Gender.FEMALE
                )
            ),
            read
        )
    }

    @Test
    fun engineFeedbackCodesMapToTheHolderHints() {
        startCapture()
        // engine codes: 1 blur, 3 start of still (no hint), 7 reflection, 9 too far, 11 OK, 12 low light
        for (code in listOf(1, 3, 7, 9, 11, 12)) {
            MSCEngine.getInstance().SetInt32Parameter(FeedbackKey.FEEDBACK.code, code)
            FeedbackHandler(aggregator, engine).Callback()
        }
        assertEquals(
            listOf(CaptureFeedback.BLUR, CaptureFeedback.GLARE, CaptureFeedback.DOCUMENT_TOO_FAR, CaptureFeedback.OK, CaptureFeedback.LOW_LIGHT),
            feedback
        )
    }

    @Test
    fun timeoutEndsARunningCaptureOnce() {
        val wrapper = startCapture()
        wrapper.onTimeout()
        wrapper.onTimeout()
        assertEquals(listOf(Failure(FailureType.TIMEOUT, 1001, "Capture did not finish in time. Timeout occurred.")), finished)
    }
}
