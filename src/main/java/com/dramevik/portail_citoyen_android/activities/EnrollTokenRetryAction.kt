/*
 * Retries enrollment by calling enrollToken on the given ValidationActivity.
 */
package com.dramevik.portail_citoyen_android.activities

class EnrollTokenRetryAction(private val activity: ValidationActivity) : () -> Unit {
	override fun invoke() {
		activity.enrollToken()
	}
}
