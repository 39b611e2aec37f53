package com.dramevik.capture.document.wrapper

/** The states of the capture engine's state machine, driven by MscWrapper. */
internal enum class WrapperState {
    NOT_STARTED, PREVIEW_ACTIVE, CAPTURE_STARTED, CAPTURE_STOPPED, FINISHED
}

/** The states of the capture's timeout counter. */
internal enum class CounterState {
    IDLE, STARTED, FINISHED
}

/** Told when the camera preview has started, or failed with the engine's status code. */
internal interface PreviewListener {
    fun onPreviewReady()

    fun onPreviewException(code: Int)
}

/** Told when the engine can capture, with the manager that drives it. */
internal interface CaptureReadyObserver {
    fun onCaptureReady(manager: CaptureManager)
}

/** The engine callbacks, keyed by their event code. */
internal typealias MSCCallback = DetectorCallback
internal typealias EventHandler = DetectorCallback

/** Holds the wrapper whose preview a ReleaseAction restarts. */
internal interface WrapperOwner {
    val wrapper: MscWrapper
}
