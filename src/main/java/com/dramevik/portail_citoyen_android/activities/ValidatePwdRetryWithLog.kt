package com.dramevik.portail_citoyen_android.activities

import timber.log.Timber

/**
 * Appelle [ValidationActivity.validatePwd] et écrit un log
 *
 * @param pwd valeur à réutiliser pour une nouvelle tentative d'appel à [ValidationActivity.validatePwd]
 */
internal class ValidatePwdRetryWithLog(private val activity: ValidationActivity, private val pwd: String) : () -> Unit {
    override fun invoke() {
        // The log line only marks that a retry happened; the password itself is never written.
        Timber.d("restart validatePwd")
        activity.validatePwd(pwd)
    }
}
