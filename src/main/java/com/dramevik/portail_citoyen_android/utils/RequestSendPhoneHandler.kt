/*
 * Handles the server's reply after a phone number is sent. On "200" the screen moves to step 4
 * showing the number; any other status shows a matching message.
 */
package com.dramevik.portail_citoyen_android.utils

import android.widget.EditText
import com.dramevik.portail_citoyen_android.R
import timber.log.Timber

internal fun OverValidationV1.handleSendPhoneResponse(response: List<String?>) {
    when (response[1]) {
        "200" -> {
            // The UI update goes through runOnUiThread, so it is safe whatever thread delivers the
            // reply.
            runOnUiThread {
                affichageEtapes(4, tel)
                findViewById<EditText>(R.id.code_otp).setText("")
            }
        }

        "500" -> {
            showMessage(R.string.wrong_phone)
        }

        "0" -> {
            showMessage(R.string.err_0)
        }

        else -> {
            Timber.d("error contact serveur ${response[1]}")
            showMessage(R.string.error_msg)
        }
    }
}
