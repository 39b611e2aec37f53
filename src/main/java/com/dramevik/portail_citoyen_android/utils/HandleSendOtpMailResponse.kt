/*
 * Reads the status of an OTP mail check. "200" moves the step display to stage 3 for the mail
 * address, and "500" reports a wrong code. Any other code is logged and reported with a generic
 * message.
 */
package com.dramevik.portail_citoyen_android.utils

import com.dramevik.portail_citoyen_android.R
import kotlin.jvm.internal.Ref
import timber.log.Timber

suspend fun OverValidationV1.handleSendOtpMailResponse(response: Ref.ObjectRef<List<String?>>){

    when (response.element!![1]) {
        "200" -> affichageEtapes(3,mailadress)
        "500" -> showMessage(R.string.wrong_OTP)
        "0" -> showMessage(R.string.err_0)

        else -> {
            Timber.d("error contact serveur "+response.element!![1])
            showMessage(R.string.error_contact_serveur)
        }
    }
}
