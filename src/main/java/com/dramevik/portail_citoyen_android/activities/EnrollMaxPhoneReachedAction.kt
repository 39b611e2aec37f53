/*
 * Sends the user back to MainActivity with FLAG_ACTIVITY_CLEAR_TOP, then finishes the
 * ValidationActivity this action was built with.
 */
package com.dramevik.portail_citoyen_android.activities

import android.content.Intent

class EnrollMaxPhoneReachedAction(private val activity: ValidationActivity) : () -> Unit {
	override fun invoke() {
		activity.startActivity(
			Intent(activity, MainActivity::class.java)
				.apply { flags = Intent.FLAG_ACTIVITY_CLEAR_TOP }
		)
		activity.finish()
	}
}
