/*
 * Handles the reply to the access-token request and, on success, starts the PUK step that matches
 * the current path. As in the operation-code handler, the Ref holds the body at index 0 and the
 * HTTP code as text at index 1, and code "0" is shown as a request that took too long. The JSON
 * status then decides what happens: 200 goes on according to the path, 425 waits and calls
 * createRequestPuk, and other values show an error screen.
 */
package com.dramevik.portail_citoyen_android.activities

import com.google.gson.Gson
import com.dramevik.portail_citoyen_android.R
import com.dramevik.portail_citoyen_android.utils.ParcoursType
import com.dramevik.portail_citoyen_android.utils.RespFromServer
import com.dramevik.portail_citoyen_android.utils.Utils
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.delay

suspend fun OrchestratorActivity.requestPukStatus(getAccessToken: Ref.ObjectRef<List<String?>>) {
    if (getAccessToken.element[1] == "200") {
        val resp: RespFromServer? =
            Gson().fromJson(getAccessToken.element[0], RespFromServer::class.java)

        // pid is taken from the response's cnie field before the status is checked.
        pid = "${resp?.cnie}"
        if (pid == null) {
            startErrorScreen(
                "There was a problem with the request : ${resp?.status}",
                getString(R.string.error_PIN),
                getString(R.string.error_contact_serveur)
            )
        }

        if (resp?.status == 200) {
            // CREATE_PIN asks for the PUK with the new access token and false; nothing happens if
            // the token is null.
            if (stepper.parcours == ParcoursType.CREATE_PIN) {
                resp.token.access_token?.let {
                    requestPuk(
                        it, false
                    )
                }
            }
            if (stepper.parcours == ParcoursType.CHANGE_PIN) {
                // The stored value is comma-separated. Its first four fields are kept and the new
                // access token is written as the fifth, so "a,b,c,d,old" becomes "a,b,c,d,new".
                // getPuk then uses that token.
                val rec_token = Utils.spmGetString("", "", applicationContext).split(",")

                val encryptedToken = rec_token[0] + "," +
                        rec_token[1] + "," +
                        rec_token[2] + "," +
                        rec_token[3] + "," +
                        resp.token.access_token
                Utils.spmSetString("", encryptedToken, applicationContext)
                resp.token.access_token?.let { getPuk(it) }
            }
        } else if (resp?.status == 404) {
            startErrorScreen(
                "404 not found", getString(R.string.error_PIN),
                getString(R.string.error_validation)
            )
        } else if (resp?.status == 425) {
            // delay suspends without holding the thread during the 500 ms wait before
            // createRequestPuk is called.
            delay(500)
            createRequestPuk()

        } else if (resp?.status == 500) {
            startErrorScreen(
                "There was a problem with the request : 500",
                getString(R.string.error_PIN),
                getString(R.string.err_0)
            )
        } else {
            startErrorScreen(
                "There was a problem with the request : ${resp?.status}",
                getString(R.string.error_PIN),
                getString(R.string.error_contact_serveur)
            )
        }
    } else {
        if (getAccessToken.element[1] == "0") {
            startErrorScreen(
                "Request was too long", getString(R.string.error_PIN),
                getString(R.string.err_0)
            )
        } else {
            startErrorScreen(
                "There was a problem with the Https code : " + getAccessToken.element[1],
                getString(R.string.error_PIN),
                getString(R.string.error_contact_serveur)
            )
        }
    }

}
