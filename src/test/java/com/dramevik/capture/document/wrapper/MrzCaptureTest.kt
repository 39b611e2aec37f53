/*
 * Runs a document capture through HostedCapture, with a CaptureCallbackAggregator as the session
 * and test listeners recording MRZ reads, finish results and feedback. startCapture copies the use
 * case's default listeners with those three replaced. It fixes the pages to an ID1 card with one
 * mandatory and two disabled detectors, and waits until the engine reports it is capturing. Each
 * test then drives the engine through its parameters, or calls the wrapper directly, and the host
 * screen is closed after every test.
 */
package com.dramevik.capture.document.wrapper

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
import com.dramevik.capture.document.wrapper.callback.image.FeedbackKey
import com.dramevik.capture.document.wrapper.callback.image.MrzKey
import com.dramevik.capture.document.wrapper.utils.toListeners
import java.time.LocalDate
import java.time.Period
import morpho.urt.msc.mscengine.MSCEngine
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * A document capture session on the engine's stand-in, wired as CaptureView wires it behind its
 * licence check: the MRZ lines that the engine reads from the card that the camera shows reach the
 * MRZ listener as a parsed record.
 */
@RunWith(RobolectricTestRunner::class)
class MrzCaptureTest {
    private val finished = mutableListOf<CaptureResult>()
    private val read = mutableListOf<Pair<String, MrzRecord>>()
    private val feedback = mutableListOf<CaptureFeedback>()
    private lateinit var capture: HostedCapture
    /**
     * Kept so a test can build a FeedbackHandler on the same aggregator that the session uses.
     */
    private lateinit var aggregator: CaptureCallbackAggregator

    private fun startCapture(): MscWrapper {
        val useCase = RemoteUseCase(DefaultListeners.feedbackListener(), DefaultListeners.remoteListener(), SessionInfo("s", "k", "http://127.0.0.1/"))
        // copy keeps every other listener from toListeners and replaces only these three.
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
        val pages = DocumentCaptureConfiguration(
            DocumentType.ID1, DocumentPageConfiguration(DetectorType.MANDATORY, DetectorType.DISABLED, DetectorType.DISABLED)
        )
        // No DocumentController is given, so no video recorder takes part in these tests.
        capture = HostedCapture(useCase, null, pages) {
            // The aggregator built here is also stored in aggregator, and its TimeoutCounter takes
            // the use case's own timeout.
            CaptureCallbackAggregator(listeners, useCase, AAMVADecoder(RuntimeEnvironment.getApplication()), TimeoutCounter(useCase.timeout), null)
                .also { aggregator = it }
        }
        // Tests go on only once the MSCEngine state is IS_START; if that never comes within ten
        // seconds, the later assertions fail.
        capture.waitFor { capture.capturing() }
        return capture.wrapper
    }

    /**
     * The MSCEngine singleton outlives each test, so the host is destroyed after every test to
     * close the capture before the next one begins.
     */
    @After
    fun hostScreenGoes() = capture.close()

    @Test
    fun mrzReadByTheEngineReachesTheListenerAsARecord() {
        startCapture()
        // The three lines are set as one newline-joined string, and the listener must get back
        // that same raw string.
        val lines = listOf("I<UTOD231458907<<<<<<<<<<<<<<<", "7408122F1204159UTO<<<<<<<<<<<6", "ERIKSSON<<ANNA<MARIA<<<<<<<<<<")
        // the card's MRZ, as the engine (which has no OCR) reads it
        MSCEngine.getInstance().SetStringParameter(MrzKey.MRZ_LINE.code, lines.joinToString("\n"))
        // Card frames are fed until a read arrives.
        capture.waitFor(card = true) { read.isNotEmpty() }
        // The expected age is computed from the record's birth date when the test runs, so the
        // expectation does not go stale as years pass.
        val age = Period.between(LocalDate.of(1974, 8, 12), LocalDate.now()).years
        // Exactly one read is expected, not one per frame.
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
            // Each code is written to the FEEDBACK parameter before the handler is called
            // directly, so the engine's own callback timing plays no part.
            MSCEngine.getInstance().SetInt32Parameter(FeedbackKey.FEEDBACK.code, code)
            // A new FeedbackHandler is built per code, on the same aggregator and engine as the
            // session.
            FeedbackHandler(aggregator, capture.engine).Callback()
        }
        // The list order checks that hints arrive in the order the codes were set.
        assertEquals(
            listOf(CaptureFeedback.BLUR, CaptureFeedback.GLARE, CaptureFeedback.DOCUMENT_TOO_FAR, CaptureFeedback.OK, CaptureFeedback.LOW_LIGHT),
            feedback
        )
    }

    @Test
    fun timeoutEndsARunningCaptureOnce() {
        val wrapper = startCapture()
        // The second timeout must add nothing, because the first has already ended the capture.
        wrapper.onTimeout()
        wrapper.onTimeout()
        // Code 1001 and this message are what a timeout failure carries.
        assertEquals(listOf(Failure(FailureType.TIMEOUT, 1001, "Capture did not finish in time. Timeout occurred.")), finished)
    }
}
