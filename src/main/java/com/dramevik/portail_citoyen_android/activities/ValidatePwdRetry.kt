package com.dramevik.portail_citoyen_android.activities

/**
 * Appelle [ValidationActivity.validatePwd]
 *
 * @param pwd valeur à réutiliser pour une nouvelle tentative d'appel à [ValidationActivity.validatePwd]
 */
internal class ValidatePwdRetry(private val activity: ValidationActivity, private val pwd: String) : () -> Unit {
    /**
     * Repeats the same password each time it is invoked, so every retry resends the captured
     * value.
     */
    override fun invoke() {
        activity.validatePwd(pwd)
    }
}
