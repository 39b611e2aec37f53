/*
 * Wraps the activity's retryLiveness as a no-argument callback.
 */
package com.dramevik.portail_citoyen_android.activities

internal class RetryLiveness(private val activity: LivenessActivity) : () -> Unit {
    override fun invoke() = this.activity.retryLiveness()
}
