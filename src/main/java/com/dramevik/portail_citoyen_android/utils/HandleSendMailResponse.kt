/*
 * Reads the status at index 1 of a mail-sending reply. On "200" it moves the step display to stage
 * 2 for the mail address and clears the OTP field on the UI thread. Every other status shows a
 * message instead.
 */
package com.dramevik.portail_citoyen_android.utils

import android.widget.EditText
import com.dramevik.portail_citoyen_android.R
import kotlin.jvm.internal.Ref
import timber.log.Timber

suspend fun OverValidationV1.handleSendMailResponse(response: Ref.ObjectRef<List<String?>>){

    when (response.element!![1]) {
        "200" -> {
            runOnUiThread{
                affichageEtapes(2,mailadress)
                findViewById<EditText>(R.id.code_otp).setText("")
            }
        }
        "500" -> showMessage(R.string.wrong_mail)
        "0" -> {
            showMessage(R.string.err_0)
        }

        else -> {
            Timber.d("error contact serveur "+response.element!![1])
            showMessage(R.string.error_contact_serveur)
        }

    }
}
