/*
 * Invoking it calls retryLiveness on its activity. The class holds no state apart from that
 * activity reference.
 */
package com.dramevik.portail_citoyen_android.activities

/**
 * Retry callback for an operation code that fails the check.
 */
class LivenessOperationCodeRetryAction(private val activity: LivenessActivity) : () -> Unit {
    override operator fun invoke() {
        activity.retryLiveness()
    }
}
