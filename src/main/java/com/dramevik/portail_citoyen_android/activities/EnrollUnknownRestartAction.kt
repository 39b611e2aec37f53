/*
 * Restarts enrollment after a non-SDK error by calling enrollToken again.
 */
package com.dramevik.portail_citoyen_android.activities

class EnrollUnknownRestartAction(private val activity: ValidationActivity) : () -> Unit {
	override fun invoke() {
		activity.enrollToken()
	}
}
