/*
 * Handles the facial request's reply, where index 0 holds the JSON body and index 1 the status
 * code. Codes 400, 500, 0 and any unlisted code show an error popup whose action calls
 * createFacialRequest again with the same corrected photo and false. On 429 the user is offered a
 * popup that resends with true or leaves for MainActivity. On 200 the request number is parsed, a
 * four-field record is saved, recognition is marked as done and the stepper moves to its next
 * step.
 */
package com.dramevik.portail_citoyen_android.activities

import android.content.Intent
import com.google.gson.Gson
import com.dramevik.portail_citoyen_android.R
import com.dramevik.portail_citoyen_android.utils.PopUpBuilder
import com.dramevik.portail_citoyen_android.utils.RequestNumber
import com.dramevik.portail_citoyen_android.utils.SharedPreferenceManager
import com.dramevik.portail_citoyen_android.utils.Utils
import timber.log.Timber
import java.io.Serializable
import java.text.DateFormat
import java.util.Date
import java.util.Locale

fun LivenessActivity.handleFacialResponse(respServer: List<String?>, photoCorrected: String) {
    when (respServer[1]) {
        "400", "500" -> {
            // 400 and 500 share the generic server message and resend without change.
            Timber.d(respServer[1])
            PopUpBuilder.popUpError(
                this@handleFacialResponse,
                R.string.err_serveur_liveness,
                action1 = { createFacialRequest(photoCorrected, false) }
            ).showPopup()
        }
        "200" -> {
            // Gson returns null for a null body, and a body without the field leaves
            // request_number null, so the next check covers both cases.
            val number = Gson().fromJson(respServer[0], RequestNumber::class.java)
            if (number?.request_number == null) {
                // Unlike the other errors, this one restarts liveness instead of resending,
                // because no request number came back to build on.
                PopUpBuilder.popUpError(
                    this@handleFacialResponse,
                    R.string.err_serveur_liveness,
                    action1 = { retryLiveness() }
                ).showPopup()
                // Returning here skips the record and the stepper advance.
                return
            }

            // Stored as four comma-separated fields: request number, session id, a French-locale
            // medium date-time (its own comma dropped, so that the split keeps the fields in place)
            // and the journey.
            val pref = "${number.request_number}," +
                    "${sessionId}," +
                    "${
                        DateFormat.getDateTimeInstance(
                            DateFormat.MEDIUM,
                            DateFormat.MEDIUM,
                            Locale.FRANCE
                        ).format(
                            Date()
                        ).replace(",", "")
                    }," +
                    "${stepper.parcours}"
            // With request number 42 and session s1, the stored text begins "42,s1," and continues
            // with the date-time and the journey.
            Utils.spmSetString("", pref, this@handleFacialResponse.applicationContext)
            Utils.spmSetBool(SharedPreferenceManager.MADE_RECO_ONCE, true, this@handleFacialResponse)
            this@handleFacialResponse.startActivity(
                stepper.goToNextStep(stepper, applicationContext)
                    .putExtra("comefrom", true)
                    .putExtra("stepper", stepper as Serializable)
            )
            // Closing this activity right after starting the next one keeps it off the back stack.
            finish()
            return
        }
        "429" -> {
            // The first callback resends the same photo with true. The second opens MainActivity
            // and closes this screen.
            PopUpBuilder.popUp(
                this,
                R.string.new_demande_v1_title,
                R.string.new_demande_v1,
                R.string.already_demande_button,
                R.string.cancel,
                null,
                { createFacialRequest(photoCorrected, true) },
                {
                    this.startActivity(
                        Intent(
                            this@handleFacialResponse,
                            MainActivity::class.java
                        )
                    )
                    finish()
                }
            ).showPopup()
        }
        "0" -> {
            // Code 0 gets its own message, but it retries the same way as a server error.
            PopUpBuilder.popUpError(
                this@handleFacialResponse,
                R.string.err_0,
                action1 = { createFacialRequest(photoCorrected, false) }
            ).showPopup()
        }
        else -> {
            Timber.d(respServer[1])
            PopUpBuilder.popUpError(
                this@handleFacialResponse,
                R.string.err_serveur_liveness,
                action1 = { createFacialRequest(photoCorrected, false) }
            ).showPopup()
        }
    }
}
