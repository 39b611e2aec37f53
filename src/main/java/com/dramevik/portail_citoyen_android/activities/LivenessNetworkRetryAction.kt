/*
 * As a () -> Unit, invoking it calls retryLiveness on the activity it was built with.
 */
package com.dramevik.portail_citoyen_android.activities

/**
 * Retry callback for the "0" status code.
 */
class LivenessNetworkRetryAction(private val activity: LivenessActivity): () -> Unit {
    override operator fun invoke() {
        activity.retryLiveness()
    }
}
