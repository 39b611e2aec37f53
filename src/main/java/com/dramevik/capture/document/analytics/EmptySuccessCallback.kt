package com.dramevik.capture.document.analytics

/**
 * Used as the success listener for every send, since no follow-up action is needed.
 */
internal object EmptySuccessCallback : () -> Unit {
    override fun invoke() {
        // Nothing to do after a successful send.
    }

}
