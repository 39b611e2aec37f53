/*
 * Its suspending run method forwards to the activity's goToFinish and takes no arguments.
 */
package com.dramevik.portail_citoyen_android.activities

/**
 * Appelle [ValidationActivity.goToFinish]
 */
internal class ValidatePwdGoToFinish(private val activity: ValidationActivity) {
    suspend fun run() {
        activity.goToFinish()
    }
}
