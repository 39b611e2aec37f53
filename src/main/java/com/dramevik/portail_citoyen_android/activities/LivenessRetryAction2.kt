package com.dramevik.portail_citoyen_android.activities

/**
 * Retry callback for the "0" status code.
 */
class LivenessRetryAction2(private val activity: LivenessActivity): () -> Unit {
    override operator fun invoke() {
        activity.retryLiveness()
    }
}
