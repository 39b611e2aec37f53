/*
 * Each function forwards one outcome to its OverValidationV1 handler. The mail, OTP mail and
 * password results go through result, which wraps them in a new Ref.ObjectRef. The phone and OTP
 * phone results are passed as plain lists. Either way, a null response becomes [null, "0"].
 */
package com.dramevik.portail_citoyen_android.utils

import kotlin.jvm.internal.Ref

/**
 * The results of the validation screen's server requests, each a (body, HTTP code) list ([null,
 * "0"] when there was no answer), handed on to their handlers; and the retry of its popups.
 */
private fun result(response: List<String?>?) = Ref.ObjectRef<List<String?>>().apply { element = response ?: listOf(null, "0") }

/**
 * Starts with an empty holder, which fetchFacialRecoNumber receives together with the operation
 * code.
 */
internal suspend fun facialRecoRequest(activity: OverValidationV1, operationCode: String) =
    activity.fetchFacialRecoNumber(operationCode, Ref.ObjectRef())

/**
 * Carries no result and only posts handleBasketResponse to the UI thread.
 */
internal fun validateBasketResult(activity: OverValidationV1) = activity.runOnUiThread { activity.handleBasketResponse() }

internal suspend fun sendMailResult(activity: OverValidationV1, response: List<String?>?) =
    activity.handleSendMailResponse(result(response))

internal suspend fun sendOtpMailResult(activity: OverValidationV1, response: List<String?>?) =
    activity.handleSendOtpMailResponse(result(response))

/**
 * Neither suspending nor posted to the UI thread, so the handler runs on the caller's thread.
 */
internal fun sendPhoneResult(activity: OverValidationV1, response: List<String?>?) =
    activity.handleSendPhoneResponse(response ?: listOf(null, "0"))

/**
 * Same as sendPhoneResult: a plain list and no wrapping in a holder.
 */
internal fun sendOtpPhoneResult(activity: OverValidationV1, response: List<String?>?) =
    activity.handleSendOTPPhoneResponse(response ?: listOf(null, "0"))

internal suspend fun sendMdpResult(activity: OverValidationV1, response: List<String?>?) =
    activity.handleSendMdpResponse(result(response))

/**
 * The retry of a popup reopens the retry step directly, on the caller's thread.
 */
internal fun retryPopUpAction(activity: OverValidationV1) = activity.openRetryStep()
