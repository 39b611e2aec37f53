/*
 * Retries enrollment by calling enrollToken again on the given ValidationActivity.
 */
package com.dramevik.portail_citoyen_android.activities

class EnrollNetworkRetryAction(private val activity: ValidationActivity) : () -> Unit {
	override fun invoke() {
		activity.enrollToken()
	}
}
