/*
 * Holds the integer error codes the SDK reports and translates a server response type into one of
 * them. Codes are negative and grouped by range: -4xx for network and JSON failures, -5xx for
 * generic and OTP or enrolment errors, and -6xx for password-policy rejections. getCode is the
 * single mapping point from NetworkResponseType to these values.
 */
package com.mivero.cardsdkandroid.exceptions

import com.mivero.cardsdkandroid.utils.NetworkResponseType

/**
 * Exception code that can be sent by this SDK.
 */
object ExceptionCode {
    /**
     * getCode never returns these three -4xx/-500 codes directly except UNKNOWN_ERROR, so
     * NETWORK_ERROR and JSON_ERROR must be assigned by other callers.
     */
    const val NETWORK_ERROR = -400
    const val JSON_ERROR = -401
    const val UNKNOWN_ERROR = -500

    /**
     * Wrong otp.
     *
     * The entered OTP is wrong.
     */
    const val WRONG_OTP = -501

    /**
     * Max phone reached.
     *
     * Your mobile phone needs to be enrolled. It contains the maximum number of OTP method devices allowed for the current user.
     */
    const val MAX_PHONE_REACHED = -510

    /**
     * Password-policy codes run consecutively from -601 to -611, each paired with one policy
     * response type in getCode.
     */
    const val PWD_POLICY_TOOSHORT = -601
    const val PWD_POLICY_TOOLONG = -602
    const val PWD_POLICY_NOT_ENOUGH_UPPERCASE = -603
    const val PWD_POLICY_NOT_ENOUGH_LOWERCASE = -604
    const val PWD_POLICY_NOT_ENOUGH_NUM = -605
    const val PWD_POLICY_NOT_ENOUGH_SPEC_CHAR = -606
    const val PWD_POLICY_CANT_CONTAIN_LOGIN = -607
    const val PWD_POLICY_TOO_MANY_REPEATED_CHAR = -608
    const val PWD_POLICY_COMMON_PWD = -609
    const val PWD_POLICY_RENEWED_PWD = -610
    const val PWD_POLICY_RENEWED_DELAY_TOO_SHORT = -611

    /**
     * A null or any unlisted response type falls through to UNKNOWN_ERROR (-500), so the result is
     * never absent.
     */
    internal fun getCode(from: NetworkResponseType?):Int {
        when(from) {
            NetworkResponseType.E_OTP_WRONG_OTP -> return WRONG_OTP
            NetworkResponseType.E_PWD_POLICY_TOOSHORT -> return PWD_POLICY_TOOSHORT
            NetworkResponseType.E_PWD_POLICY_TOOLONG -> return PWD_POLICY_TOOLONG
            NetworkResponseType.E_PWD_POLICY_NOT_ENOUGH_UPPERCASE -> return PWD_POLICY_NOT_ENOUGH_UPPERCASE
            NetworkResponseType.E_PWD_POLICY_NOT_ENOUGH_LOWERCASE -> return PWD_POLICY_NOT_ENOUGH_LOWERCASE
            NetworkResponseType.E_PWD_POLICY_NOT_ENOUGH_NUM -> return PWD_POLICY_NOT_ENOUGH_NUM
            NetworkResponseType.E_PWD_POLICY_NOT_ENOUGH_SPEC_CHAR -> return PWD_POLICY_NOT_ENOUGH_SPEC_CHAR
            NetworkResponseType.E_PWD_POLICY_CANT_CONTAIN_LOGIN -> return PWD_POLICY_CANT_CONTAIN_LOGIN
            NetworkResponseType.E_PWD_POLICY_TOO_MANY_REPEATED_CHAR -> return PWD_POLICY_TOO_MANY_REPEATED_CHAR
            NetworkResponseType.E_PWD_POLICY_COMMON_PWD -> return PWD_POLICY_COMMON_PWD
            // Renew-policy response types map to the RENEWED constants, so
            // E_PWD_RENEWPOLICY_HISTORY_PWD yields -610.
            NetworkResponseType.E_PWD_RENEWPOLICY_HISTORY_PWD -> return PWD_POLICY_RENEWED_PWD
            NetworkResponseType.E_PWD_RENEWPOLICY_DELAY_BEFORE_CHANGE_TOOSHORT -> return PWD_POLICY_RENEWED_DELAY_TOO_SHORT
            // The enrolment limit maps to -510, outside the password range despite sitting among
            // those branches.
            NetworkResponseType.E_MOBILE_POLICY_MAXENROLLEDREACHED -> return MAX_PHONE_REACHED
            else -> return UNKNOWN_ERROR
        }
    }

}
