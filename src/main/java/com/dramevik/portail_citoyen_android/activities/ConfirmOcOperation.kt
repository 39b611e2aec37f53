/*
 * Reads the server's answer to the operation-code check and either moves the PIN flow to its next
 * step or shows an error. The result is written into the shared Ref as a two-item list, with the
 * response body at index 0 and the HTTP code as text at index 1, so the caller can read it
 * afterwards. The HTTP code is checked first. Then the status field inside the JSON body picks the
 * branch: 200 opens the next step, 425 tries again, and every other value ends on an error screen.
 */
package com.dramevik.portail_citoyen_android.activities

import android.widget.Button
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.dramevik.portail_citoyen_android.R
import com.dramevik.portail_citoyen_android.utils.CoroutinesToServer
import com.dramevik.portail_citoyen_android.utils.ReqToServer
import com.dramevik.portail_citoyen_android.utils.RespFromServer
import com.dramevik.portail_citoyen_android.utils.Utils
import java.io.Serializable
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * When state is null, no request is sent and the list defaults to a null body with code "0", which
 * the branches below handle like a request that took too long; the request itself is given 10000
 * ms.
 */
suspend fun OrchestratorActivity.confirmOcOperation(getOperation: Ref.ObjectRef<List<String?>>) {
    getOperation.element = state?.let {
        CoroutinesToServer.tryCatchWithTimeoutCoroutine(
            ReqToServer.validateOperationCode(it, applicationContext, contentResolver),
            10000L
        )
    } ?: listOf(null, "0")


    withContext(Dispatchers.IO) {

        if (getOperation.element[1] == "200") {
            val confirmRespFirstMessageFromServer: RespFromServer? =
                Gson().fromJson(getOperation.element[0], RespFromServer::class.java)
            if (confirmRespFirstMessageFromServer?.status == 200) {
                // The next activity gets the stepper and the response type as extras, and finish
                // then removes this screen so the flow does not come back to it.
                stepper.goToNextStep(stepper, applicationContext).putExtra("stepper", stepper as Serializable)
                    .putExtra("type", confirmRespFirstMessageFromServer.type).apply {
                    startActivity(this)
                }
                finish()
            } else if (confirmRespFirstMessageFromServer?.status == 401) {
                startErrorScreen(
                    "401 wrong citizen id",
                    getString(R.string.error_PIN),
                    getString(R.string.wrongcitizen_code_op)
                )
                // Showing the retry button changes a view, so that step is switched to the main
                // thread.
                withContext(Dispatchers.Main) {
                    Utils.showInvisibles(findViewById<Button>(R.id.retry_button))
                }
            } else if (confirmRespFirstMessageFromServer?.status == 404) {

                startErrorScreen(
                    "404 not found",
                    getString(R.string.error_PIN),
                    getString(R.string.error_validation)
                )
            } else if (confirmRespFirstMessageFromServer?.status == 425) {
                // A 425 answer waits 500 ms and calls confirmOC instead of failing; Thread.sleep
                // holds the IO thread for that time.
                Thread.sleep(500)
                confirmOC()
            } else if (confirmRespFirstMessageFromServer?.status == 500) {
                startErrorScreen(
                    "There was a problem with the request : 500",
                    getString(R.string.error_PIN),
                    getString(R.string.err_0)
                )
            } else {
                startErrorScreen(
                    "There was a problem with the request : " + confirmRespFirstMessageFromServer?.status,
                    getString(R.string.error_PIN),
                    getString(R.string.error_contact_serveur)
                )
            }
        } else {
            if (getOperation.element[1] == "0") {
                startErrorScreen(
                    "Request was too long",
                    getString(R.string.error_PIN),
                    getString(R.string.err_0)
                )

            } else {
                // An error body may still carry a result_msg; if the body is not valid JSON, the
                // message becomes null and afficheMessageCore receives null.
                val message = try {
                    Gson().fromJson(
                        getOperation.element[0],
                        RespFromServer::class.java
                    )?.result_msg
                } catch (e: JsonParseException) {
                    null
                }
                startErrorScreen(
                    "There was a problem with the Https code : " + getOperation.element[1],
                    getString(R.string.error_PIN),
                    afficheMessageCore(message)
                )
            }
        }
    }

}
