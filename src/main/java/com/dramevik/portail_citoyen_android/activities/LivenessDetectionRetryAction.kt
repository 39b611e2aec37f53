/*
 * Calling this object runs retryLiveness on the activity it holds. onSuccessErrorCallback in
 * LivenessWork builds one and invokes it at once.
 */
package com.dramevik.portail_citoyen_android.activities

/**
 * Same retry behaviour as the other retry actions.
 */
class LivenessDetectionRetryAction(private val activity: LivenessActivity): () -> Unit {
    override operator fun invoke() {
        activity.retryLiveness()
    }
}
