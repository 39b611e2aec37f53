/*
 * Handles the server's reply to a submitted OTP code in OverValidationV1. The status in the
 * reply's second element decides the outcome: on success the flow either opens the next step or
 * moves this screen on; otherwise a matching error message is shown.
 */
package com.dramevik.portail_citoyen_android.utils

import com.dramevik.portail_citoyen_android.R
import timber.log.Timber

internal fun OverValidationV1.handleSendOTPPhoneResponse(response: List<String?>) {
    // The status is read as a string from index 1, so the list needs at least two elements.
    when (response[1]) {
        "200" -> {
            if (stepper.parcours == ParcoursType.CHANGE_MAIL_TEL) {
                startActivity(
                    stepper.goToNextStep(stepper, applicationContext)
                        .putExtra("photo", photoLiveness)
                        .putExtra("config", config)
                        .putExtra("telephone", tel)
                        .putExtra("pid", pid)
                        .putExtra("adressemail", mailadress)
                        .putExtra("idsession", sessionId)
                        .putExtra("pushID", pushID)
                        .putExtra("basketId", cookie)
                        .putExtra("stepper", stepper)
                )
                // finish() runs after startActivity, so the new step replaces this screen and Back
                // does not return to it.
                finish()
            } else {
                affichageEtapes(5, "")
            }
        }

        "500" -> {
            showMessage(R.string.wrong_OTP)
        }

        "0" -> {
            showMessage(R.string.err_0)
        }

        else -> {
            Timber.d("error contact serveur ${response[1]}")
            showMessage(R.string.error_contact_serveur)
        }
    }
}
