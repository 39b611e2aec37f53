/*
 * Runs enrollment again by calling enrollToken on the given ValidationActivity.
 */
package com.dramevik.portail_citoyen_android.activities

class EnrollRestartAction(private val activity: ValidationActivity) : () -> Unit {
	override fun invoke() {
		activity.enrollToken()
	}
}
