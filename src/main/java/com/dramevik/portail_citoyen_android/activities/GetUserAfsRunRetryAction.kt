/*
 * Re-runs the AFs fetch by calling getUserAfs on the given ValidationActivity.
 */
package com.dramevik.portail_citoyen_android.activities

class GetUserAfsRunRetryAction(private val activity: ValidationActivity) : () -> Unit {
	override fun invoke() {
		activity.getUserAfs()
	}
}
