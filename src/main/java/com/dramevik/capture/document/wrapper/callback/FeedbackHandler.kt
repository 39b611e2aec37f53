/*
 * Turns each engine feedback event into a CaptureFeedbackCode. It reads one int parameter from the
 * wrapper, matches it against the fixed table below, and passes the result to the listener's
 * onFeedback.
 */
package com.dramevik.capture.document.wrapper.callback

import com.dramevik.capture.document.wrapper.DocumentCaptureListener
import com.dramevik.capture.document.wrapper.EventHandler
import com.dramevik.capture.document.wrapper.MscEngineWrapper
import com.dramevik.capture.document.wrapper.engine.constants.EventType
import com.dramevik.capture.document.wrapper.image.CaptureFeedbackCode
import com.dramevik.capture.document.wrapper.callback.image.FeedbackKey

internal class FeedbackHandler(
    private val aggregator: DocumentCaptureListener,
    private val mscEngineWrapper: MscEngineWrapper,
): EventHandler(EventType.FEEDBACK) {
    override fun Callback() {

        val feedback = mscEngineWrapper.getInt32Parameter(FeedbackKey.FEEDBACK.code)

        // Feedback codes reported by the engine
        val feedbackCode = when(feedback){
            // The values are listed out of order, but each maps to exactly one code; for example,
            // 11 yields OK and 10 yields TOO_CLOSE.
            1 -> CaptureFeedbackCode.BLUR
            12 ->  CaptureFeedbackCode.LOW_LIGHT
            11 ->  CaptureFeedbackCode.OK
            10 ->  CaptureFeedbackCode.TOO_CLOSE
            9 ->  CaptureFeedbackCode.TOO_FAR
            2 ->  CaptureFeedbackCode.BAD_FRAMING
            3 ->  CaptureFeedbackCode.START_STILL
            4 ->  CaptureFeedbackCode.END_STILL
            7 ->  CaptureFeedbackCode.REFLECTION
            8 ->  CaptureFeedbackCode.MOVEMENT
            5 ->  CaptureFeedbackCode.SHAKING
            6 ->  CaptureFeedbackCode.HOLD_STRAIGHT
            else -> CaptureFeedbackCode.UNKNOWN
        }

        // Any value outside 1 to 12, such as 0 or 13, reaches the listener as UNKNOWN instead of
        // causing a failure.
        aggregator.onFeedback(feedbackCode)

    }
}
