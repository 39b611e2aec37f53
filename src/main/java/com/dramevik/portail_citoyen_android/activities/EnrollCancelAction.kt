/*
 * Returns to MainActivity with FLAG_ACTIVITY_CLEAR_TOP, clearing activities above it in the task,
 * then finishes the ValidationActivity.
 */
package com.dramevik.portail_citoyen_android.activities

import android.content.Intent

class EnrollCancelAction(private val activity: ValidationActivity) : () -> Unit {
	override fun invoke() {
		activity.startActivity(
			Intent(activity, MainActivity::class.java)
				.apply { flags = Intent.FLAG_ACTIVITY_CLEAR_TOP }
		)
		activity.finish()
	}
}
