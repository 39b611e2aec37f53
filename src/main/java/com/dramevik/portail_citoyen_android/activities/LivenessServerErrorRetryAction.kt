/*
 * A function object that only holds its activity. Invoking it calls retryLiveness on that
 * activity.
 */
package com.dramevik.portail_citoyen_android.activities

/**
 * Retry callback for any other status code.
 */
class LivenessServerErrorRetryAction(private val activity: LivenessActivity): () -> Unit {
    override operator fun invoke() {
        activity.retryLiveness()
    }
}
