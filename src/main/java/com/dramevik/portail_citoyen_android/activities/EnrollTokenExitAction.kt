/*
 * Exits enrollment by starting MainActivity with FLAG_ACTIVITY_CLEAR_TOP and finishing the
 * ValidationActivity that holds this action.
 */
package com.dramevik.portail_citoyen_android.activities

import android.content.Intent

class EnrollTokenExitAction(private val activity: ValidationActivity) : () -> Unit {
	override fun invoke() {
		activity.startActivity(Intent(activity, MainActivity::class.java).apply {
			flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
		})
		activity.finish()
	}
}
