/*
 * Retries sendOTP with the stored OTP type, taking the destination from the shared reference when
 * invoked, so the current value is always sent.
 */
package com.dramevik.portail_citoyen_android.activities

import com.mivero.cardsdkandroid.utils.OTPType

import kotlin.jvm.internal.Ref

class SendOtpRetryAction(
	private val activity: ValidationActivity,
	private val otpType: OTPType,
	private val dest: Ref.ObjectRef<String>
) : () -> Unit {
	override fun invoke() {
		activity.sendOTP(otpType, dest.element)
	}
}
