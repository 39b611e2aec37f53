/*
 * Builds a PUK request from the activity's locale, push ID, photo recognition data and the access
 * token, with device type "DT_ANDROID", and waits for the reply with a 6000 timeout. The raw reply
 * goes into the caller's holder. On HTTP 200 the body is parsed as RequestNumber, and its own
 * result field picks the branch: 200 stores a record and moves the stepper to the next screen,
 * while 401, 429 and others open the activity's error screen under a PIN error title. Status "0"
 * and other HTTP codes also lead to the error screen. All UI work switches itself to the Main
 * dispatcher, so callers may run this on IO.
 */
package com.dramevik.portail_citoyen_android.activities

import android.widget.Button
import com.google.gson.Gson
import com.dramevik.portail_citoyen_android.R
import com.dramevik.portail_citoyen_android.utils.CoroutinesToServer
import com.dramevik.portail_citoyen_android.utils.ReqToServer
import com.dramevik.portail_citoyen_android.utils.RequestNumber
import com.dramevik.portail_citoyen_android.utils.Utils
import java.io.Serializable
import java.text.DateFormat
import java.util.Date
import java.util.Locale
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Send the PUK request to the server and handle its response
 * @param getPUK Holder for the server response (body, status code)
 * @param killLastPuKRequest Passed on to the PUK request
 * @param accessToken The user token
 */
internal suspend fun requestPukCoroutine(getPUK: Ref.ObjectRef<List<String?>>, activity: OrchestratorActivity, accessToken: String, killLastPuKRequest: Boolean) {

    // Reads these values from the activity up front so that the request builder gets plain
    // arguments.
    val mDefaultLocaleString : String = activity.mDefaultLocale.toString()
    val pushID = activity.pushID
    val photoReco = activity.photoReco
    val applicationContext = activity.applicationContext
    val contentResolver = activity.contentResolver


    val request = ReqToServer.createRequestForPUK(
        mDefaultLocaleString,
        "DT_ANDROID",
        pushID,
        photoReco,
        accessToken,
        killLastPuKRequest,
        applicationContext,
        contentResolver
    )

    // Element 1 holds the HTTP status as text and element 0 holds the body, as the branches below
    // read them; the holder is filled before switching to Main, so the caller can read the raw
    // reply afterwards.
    getPUK.element = CoroutinesToServer.tryCatchWithTimeoutCoroutine(request, 6000L)
    withContext(Dispatchers.Main){
            // A 200 HTTP status only means the call got through; the parsed result field below
            // decides success.
            if (getPUK.element[1] == "200") {

                // Button state is changed on the UI thread; the whole block runs on the main
                // dispatcher, so the error branches below change their views there too.
                activity.runOnUiThread(java.lang.Runnable {
                    activity.findViewById<Button>(R.id.retry_button).isEnabled = true
                    activity.findViewById<Button>(R.id.cancel_error_button).isEnabled = true
                })


                // Gson returns null for an empty body, so data is nullable, and a null result
                // falls to the else branch.
                val data = Gson().fromJson(
                    getPUK.element[0],
                    RequestNumber::class.java
                )
                when (data?.result) {
                    // data!! cannot fail here, because matching 200 needs a non-null data.
                    200 -> {
                        // Stored record is comma-joined: request number, the literal "sessionId",
                        // a French medium date-time (its own comma dropped, so that the readers'
                        // split keeps the fields in place), path type, token.
                        val succesPufUk = data!!.request_number + "," + "sessionId" + "," + DateFormat.getDateTimeInstance(
                            DateFormat.MEDIUM,
                            DateFormat.MEDIUM,
                            Locale.FRANCE
                        ).format(
                            Date()
                        ).replace(",", "") + "," + activity.stepper.parcours + "," + accessToken
                        Utils.spmSetString(
                            "", succesPufUk, activity.applicationContext
                        )
                        // goToNextStep yields the intent for the following step; comefrom and the
                        // stepper are added to it, and finish removes this activity so that Back
                        // does not return to it.
                        val intentNextActivity = activity.stepper.goToNextStep(
                            activity.stepper,
                            activity.applicationContext
                        ).putExtra("comefrom", true)
                            .putExtra("stepper", activity.stepper as Serializable)

                        activity.startActivity(intentNextActivity)
                        activity.finish()
                    }
                    // The server rejected the access token, which is shown as a failed PIN
                    // request.
                    401 -> {
                        activity.findViewById<Button>(R.id.retry_button).isEnabled = true
                        activity.findViewById<Button>(R.id.cancel_error_button).isEnabled = true
                        val title = activity.getString(R.string.error_PIN)
                        val message = activity.getString(R.string.text3_demande_echec_pin)
                        val errorMessage =
                            "AccessToken issue, authentication failed (Unauthorized)"
                        activity.startErrorScreen(errorMessage, title, message)
                    }
                    429 -> {
                        activity.findViewById<Button>(R.id.retry_button).isEnabled = true
                        activity.findViewById<Button>(R.id.cancel_error_button).isEnabled = true
                        // Keeps the refusal and the token on the activity, so other code there can
                        // read them when the user retries.
                        activity.tooManyPUKRequest = true
                        activity.accessTokenRetryPUK = accessToken
                        val title = activity.getString(R.string.error_PIN)
                        val message = activity.getString(R.string.already_demande)
                        val errorMessage = "Request with this CNIE already exists (TooMany)"
                        activity.startErrorScreen(errorMessage, title, message)
                        // Only this branch relabels the retry button; no branch here resets the
                        // label.
                        activity.findViewById<Button>(R.id.retry_button).text =
                            activity.getString(
                                R.string.already_demande_button
                            )
                    }
                    else -> {
                        activity.findViewById<Button>(R.id.retry_button).isEnabled = true
                        activity.findViewById<Button>(R.id.cancel_error_button).isEnabled = true
                        val title = activity.getString(R.string.error_PIN)
                        val message = activity.getString(R.string.error_contact_serveur)
                        // A null data shows as "null" in this message.
                        val errorMessage =
                            "There was a problem with the request : " + data?.result + ""
                        activity.startErrorScreen(errorMessage, title, message)
                    }
                }
            } else if (getPUK.element[1] == "0") {

                activity.findViewById<Button>(R.id.retry_button).isEnabled = true
                activity.findViewById<Button>(R.id.cancel_error_button).isEnabled = true
                val title = activity.getString(R.string.error_PIN)
                val message = activity.getString(R.string.err_0)
                val errorMessage = "Request was too long"
                activity.startErrorScreen(errorMessage, title, message)
            } else {
                activity.findViewById<Button>(R.id.retry_button).isEnabled = true
                activity.findViewById<Button>(R.id.cancel_error_button).isEnabled = true
                val title = activity.getString(R.string.error_PIN)
                val message = activity.getString(R.string.error_contact_serveur)
                // Any other status, such as 500, puts that code in the message.
                val errorMessage =
                    "There was a problem with the Https code : " + getPUK.element[1]
                activity.startErrorScreen(errorMessage, title, message)
            }
    }

}
