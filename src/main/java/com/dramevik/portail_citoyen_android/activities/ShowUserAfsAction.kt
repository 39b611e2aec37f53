/*
 * Shows the fetched AFs result on ValidationActivity. It copies the email and phone values into
 * the activity, adds an email MethodFragment to the fragment container, and replaces the wait
 * spinner with that container. It then branches on the user status reported in the result.
 */
package com.dramevik.portail_citoyen_android.activities

import android.view.View
import android.widget.ProgressBar

import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentContainerView
import androidx.fragment.app.commit

import com.mivero.cardsdkandroid.model.AFsResult
import com.mivero.cardsdkandroid.utils.OTPType
import com.dramevik.portail_citoyen_android.R
import com.dramevik.portail_citoyen_android.fragments.MethodFragment
import com.dramevik.portail_citoyen_android.utils.PopUpBuilder
import com.dramevik.portail_citoyen_android.utils.ValidationType

import timber.log.Timber

class ShowUserAfsAction(private val activity: ValidationActivity, private val userAFs: AFsResult) {

	fun show() {
		activity.apply {
			email = getValueFromType(userAFs, OTPType.EMAIL)
			phone = getValueFromType(userAFs, OTPType.PHONENUMBER)
			// The fragment opens on the email method and receives the email value that was just
			// extracted.
			val args = bundleOf("validation_type" to ValidationType.EMAIL, "value" to email)
			supportFragmentManager.commit {
				setReorderingAllowed(true)
				add(ma.gov.dgsn.eid.R.id.fragment_container, MethodFragment::class.java, args)
			}
			findViewById<FragmentContainerView>(R.id.fragment_container).visibility = View.VISIBLE
			findViewById<ProgressBar>(R.id.wait_user_afs).visibility = View.GONE
		}

		// ACTIVE and INACTIVE users get the not-first-enroll popup, SELFCREATED users go on with
		// no popup, and any other status shows an internal error popup.
		when (userAFs.userStatus) {
			"INACTIVE", "ACTIVE" -> PopUpBuilder.notFirstEnroll(activity).showPopup()
			"SELFCREATED" -> Timber.d("première association")
			else -> {
				// The retry button of this popup runs getUserAfs again through the internal error
				// retry action.
				PopUpBuilder.internalError(activity) { GetUserAfsInternalErrorRetryAction(activity)() }.showPopup()
			}
		}
	}
}
