/*
 * Handles the result of a token enrollment call made from ValidationActivity. On success it saves
 * the enrolled flag in shared preferences and then starts the AFs fetch through getUserAfs. On
 * failure it re-enables the two step buttons and shows a popup chosen by the kind of error. The
 * actions attached to the popup buttons either call enrollToken again or return to MainActivity
 * and finish the activity.
 */
package com.dramevik.portail_citoyen_android.activities

import android.widget.Button

import com.mivero.cardsdkandroid.exceptions.ExceptionCode
import com.mivero.cardsdkandroid.exceptions.IDMobileException
import com.mivero.cardsdkandroid.model.IDKResponse
import com.dramevik.portail_citoyen_android.R
import com.dramevik.portail_citoyen_android.utils.ButtonPopup
import com.dramevik.portail_citoyen_android.utils.PopUpBuilder
import com.dramevik.portail_citoyen_android.utils.SharedPreferenceManager
import com.dramevik.portail_citoyen_android.utils.Utils

import timber.log.Timber

class EnrollTokenResultHandler(private val activity: ValidationActivity) : (Result<IDKResponse>) -> Unit {
	override fun invoke(result: Result<IDKResponse>) {
		result.onSuccess {
			Timber.d("Enroll Token Succeed")
			Utils.spmSetBool(SharedPreferenceManager.IS_ENROLLED_KEY, true, activity)
			activity.getUserAfs()
		}
		result.onFailure { e ->
			activity.findViewById<Button>(R.id.ignore_step).isEnabled = true
			activity.findViewById<Button>(R.id.validate_step).isEnabled = true
			if (e is IDMobileException) {
				// Only NETWORK_ERROR and MAX_PHONE_REACHED get their own popups; every other SDK
				// code falls through to the generic restart or cancel popup.
				when (e.code) {
					ExceptionCode.NETWORK_ERROR -> {
						PopUpBuilder.networkError(activity, EnrollNetworkRetryAction(activity)).showPopup()
					}
					ExceptionCode.MAX_PHONE_REACHED -> {
						// No retry is offered for this code: the single OK button returns to
						// MainActivity.
						PopUpBuilder(
							activity.getString(R.string.error_msg_title),
							activity.getString(R.string.error_max_phone_reached),
							ButtonPopup(R.string.ok, EnrollMaxPhoneReachedAction(activity))
						).buildBasePopup(activity).showPopup()
					}
					else -> {
						PopUpBuilder(
							activity.getString(R.string.error_msg_title),
							activity.getString(R.string.error_msg_detail),
							ButtonPopup(R.string.recommencer, EnrollRestartAction(activity)),
							ButtonPopup(R.string.annuler, EnrollCancelAction(activity))
						).buildBasePopup(activity).showPopup()
					}
				}
			} else {
				// Errors that are not the SDK exception type are logged with their stack trace and
				// get the same generic popup, wired to the Unknown action variants.
				Timber.e(e, "this error is not an IDMobileException")
				PopUpBuilder(
					activity.getString(R.string.error_msg_title),
					activity.getString(R.string.error_msg_detail),
					ButtonPopup(R.string.recommencer, EnrollUnknownRestartAction(activity)),
					ButtonPopup(R.string.annuler, EnrollUnknownCancelAction(activity))
				).buildBasePopup(activity).showPopup()
			}
		}
	}
}
