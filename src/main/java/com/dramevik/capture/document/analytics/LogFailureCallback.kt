package com.dramevik.capture.document.analytics

/**
 * Used as the failure listener for every send, so a failed upload never reaches the caller.
 */
internal object LogFailureCallback : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        // Send failures are ignored.
    }

}
