/*
 * Retries the AFs fetch after an internal error by calling getUserAfs again.
 */
package com.dramevik.portail_citoyen_android.activities

class GetUserAfsInternalErrorRetryAction(private val activity: ValidationActivity) : () -> Unit {
	override fun invoke() {
		activity.getUserAfs()
	}
}
