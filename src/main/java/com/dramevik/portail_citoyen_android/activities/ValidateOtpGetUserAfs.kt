/*
 * Wraps the activity's getUserAfs call as a no-argument function object returning Unit.
 */
package com.dramevik.portail_citoyen_android.activities

/**
 * Appelle [ValidationActivity.getUserAfs]
 */
internal class ValidateOtpGetUserAfs(private val activity: ValidationActivity) : () -> Unit {
    override fun invoke() {
        activity.getUserAfs()
    }
}
