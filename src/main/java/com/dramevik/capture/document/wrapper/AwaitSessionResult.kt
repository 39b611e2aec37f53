package com.dramevik.capture.document.wrapper

/**
 * Waits for the result of the controller's session handler, if there is one.
 */
internal suspend fun awaitSessionResult(controller: CaptureCallbackAggregator) {
    // Returns at once when there is no session handler.
    controller.sessionHandler?.apply {
        awaitResult()
    }
}
