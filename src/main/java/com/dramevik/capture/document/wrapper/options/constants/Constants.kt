package com.dramevik.capture.document.wrapper.options.constants

/** The engine application that a capture runs (the "app" given to the engine's Init). */
enum class CaptureApp(val code: Int) {
    DOC(3)
}

/** The camera that a capture uses. */
enum class CameraSide(val code: Int) {
    REAR(2), FRONT(1)
}
