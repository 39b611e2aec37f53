/*
 * Opens MainActivity with the activity's current stepper as the "stepper" extra, without any
 * clear-top flag, then finishes the ValidationActivity.
 */
package com.dramevik.portail_citoyen_android.activities

import android.content.Intent

class OnCreateMainNavigationAction(private val activity: ValidationActivity) : () -> Unit {
	override fun invoke() {
		val intent = Intent(activity, MainActivity::class.java)
			.putExtra("stepper", activity.stepper)
		activity.startActivity(intent)
		activity.finish()
	}
}
