/*
 * Fetches the PUK for a request number from the server within 6 seconds, stores the returned pair
 * in getPUK, then branches on it on the main thread. An HTTP "200" whose JSON result is also 200
 * advances the stepper and passes on the PUK and pid. Other results show an error screen. Some of
 * them add a retry button, and some delete the request or clear the stored string. Status "0" is
 * reported as a request that took too long.
 */
package com.dramevik.portail_citoyen_android.activities

import android.view.View
import android.widget.Button
import com.google.gson.Gson
import com.dramevik.portail_citoyen_android.R
import com.dramevik.portail_citoyen_android.utils.CoroutinesToServer
import com.dramevik.portail_citoyen_android.utils.ReqToServer
import com.dramevik.portail_citoyen_android.utils.RequestNumber
import com.dramevik.portail_citoyen_android.utils.Utils
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun OrchestratorActivity.getPukCoroutine(getPUK: Ref.ObjectRef<List<String?>>, requestNumber:List<String> , accessToken: String) {
    val request = ReqToServer.getPUKFromServer(
                requestNumber[0],
                accessToken,
                applicationContext,
                contentResolver
                )
    // The branches below read this with !!, so they expect a list whose index 0 is the body and
    // index 1 is the status as text.
    getPUK.element = CoroutinesToServer.tryCatchWithTimeoutCoroutine(request, timeOut = 6000)
    // Runs on the main thread because the branches start activities, finish this one and change
    // view visibility.
    withContext(Dispatchers.Main){
        if (getPUK.element!![1] == "200") {
            val jsonResponse:String? = getPUK.element!![0]
            // Gson returns null for a null body, and then ?.result below falls into the else
            // branch.
            val puk = Gson().fromJson(jsonResponse, RequestNumber::class.java)

            when (puk?.result) {
                200 -> {
                    startActivity(
                            stepper.goToNextStep(stepper, applicationContext).putExtra(
                                    "stepper",
                                    stepper
                                         ).putExtra("puk", puk.puc).putExtra("pid", pid)
                                 )
                    // Removes this activity so that back navigation does not return to it.
                    finish()
                }
                // For these codes the request is removed through deletePuk before the retry button
                // is shown.
                410, 403, 500 -> {
                    deletePuk()
                    startErrorScreen(
                            "There was a problem with the request : ${puk?.result}",
                            this@getPukCoroutine.getString(R.string.error_PIN),
                            this@getPukCoroutine.getString(R.string.error_validation)
                                    )
                    Utils.showInvisibles(
                            arrayOf<View>(
                                    findViewById<Button>(R.id.retry_button)
                                   )
                                        )
                }
                // Unlike the 410/403/500 branch, 404 does not call deletePuk and only clears the
                // stored string.
                404 -> {
                    startErrorScreen(
                            "No puk associatied with this request number",
                            this@getPukCoroutine.getString(R.string.error_PIN),
                            this@getPukCoroutine.getString(R.string.error_validation)
                                    )
                    Utils.showInvisibles(
                            arrayOf<View>(
                                    findViewById<Button>(R.id.retry_button)
                                   )
                                        )
                    Utils.spmSetString("", "", applicationContext)


                }
                else -> {
                    // Unknown result codes get no retry button and use the server-contact message.
                    this@getPukCoroutine.startErrorScreen(
                            "There was a problem with the request : ${puk?.result}",
                            this@getPukCoroutine.getString(R.string.error_PIN),
                            this@getPukCoroutine.getString(R.string.error_contact_serveur)
                                                         )
                }
            }
        } else if (getPUK.element!![1] == "0"){
            // "0" is the status createRequestPukCoroutine also uses when no answer came back.
            startErrorScreen(
                    "Request was too long",
                    this@getPukCoroutine.getString(R.string.error_PIN),
                    this@getPukCoroutine.getString(R.string.err_0)
                            )
        } else {

            // Any other HTTP status, for example "401", ends here with no retry button.
            this@getPukCoroutine.startErrorScreen(
                    "There was a problem with the Https code : ${getPUK.element!![1]}",
                    this@getPukCoroutine.getString(R.string.error_PIN),
                    this@getPukCoroutine.getString(R.string.error_contact_serveur)
                                                 )
        }
    }
}
