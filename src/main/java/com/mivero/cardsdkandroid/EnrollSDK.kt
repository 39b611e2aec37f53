package com.mivero.cardsdkandroid

import android.app.Activity
import android.content.Context
import androidx.activity.ComponentActivity
import com.mivero.cardsdkandroid.model.IDKResponse
import com.mivero.cardsdkandroid.utils.IDKFlow
import com.mivero.cardsdkandroid.utils.OTPType

/**
 * Interface to declare the different methods to use into EnrollSDK.
 */
interface EnrollSDK {
    /**
     * Start the enroll SDK
     */
    fun startEnroll(context: Context, completionHandler: (Result<IDKResponse>) -> Unit)

    /**
     * Method to know where you are in the enroll flow.
     * @return The current flow.
     */
    fun getFlow(): IDKFlow

    /**
     * Method to execute the current flow.
     * @param activity The current activity.
     * @param data A dictionary with the data of the current step.
     * @param completionHandler The response of the executeFlow.
     */
    fun executeFlow(activity: ComponentActivity? = null, data: Map<String, String>, completionHandler: (Result<IDKResponse>) -> Unit)

    /**
     * Unenroll the notifications
     * @param context The context
     * @param completionHandler The response of the unenroll request
     */
    fun unEnrollNotif(context: Context, completionHandler: (Result<IDKResponse>) -> Unit)

    /**
     * Enroll the notifications
     * @param activity The current activity
     * @param token The enrollment token
     * @param completionHandler The response of the enroll notif request
     */
    fun enrollNotif(activity: Activity, token: String, completionHandler: (Result<IDKResponse>) -> Unit)

    /**
     * Get the user AFs
     * @param completionHandler The response of the user AFs request
     */
    fun getUserAfs(completionHandler: (Result<IDKResponse>) -> Unit)

    /**
     * User send OTP
     * @param type The type of the OTP
     * @param dest The destination of the OTP
     * @param lang The language to use for the OTP
     * @param completionHandler The response of the send OTP request
     */
    fun sendOTP(type: OTPType, dest: String, lang: String, completionHandler: (Result<IDKResponse>) -> Unit)

    /**
     * User validate OTP
     * @param type The type of the OTP
     * @param otp The OTP code
     * @param completionHandler The response of the validate OTP request
     */
    fun validateOTP(type: OTPType, otp: String, completionHandler: (Result<IDKResponse>) -> Unit)

    /**
     * Set the password for the user
     * @param pwd The password chosen by the user
     * @param completionHandler The response of the set password request
     */
    fun setPassword(pwd: String, completionHandler: (Result<IDKResponse>) -> Unit)

    /**
     * Get the password policy
     * @param completionHandler The response of the get password policy request
     */
    fun getPasswordPolicy(completionHandler: (Result<IDKResponse>) -> Unit)

    /**
     * Get terms and conditions
     * @param lang The language to use for the terms and conditions
     * @param completionHandler The response of the get terms and conditions request
     */
    fun getTermsAndConditions(lang: String, completionHandler: (Result<IDKResponse>) -> Unit)
}
