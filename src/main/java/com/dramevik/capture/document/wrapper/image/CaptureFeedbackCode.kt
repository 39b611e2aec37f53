package com.dramevik.capture.document.wrapper.image

/**
 * The engine's feedback on the frame, in the engine's order (its code less one); the mapping to
 * the public CaptureFeedback reads this order.
 */
internal enum class CaptureFeedbackCode {
    BLUR, BAD_FRAMING, START_STILL, END_STILL, SHAKING, HOLD_STRAIGHT, REFLECTION, MOVEMENT,
    TOO_FAR, TOO_CLOSE, LOW_LIGHT, OK, UNKNOWN
}

/** Engine parameters of a coded buffer event (its label and bytes) and of a barcode event. */
internal enum class BufferKey(val code: Int) {
    LABEL(212993), BUFFER(212996), BARCODE(233473)
}
