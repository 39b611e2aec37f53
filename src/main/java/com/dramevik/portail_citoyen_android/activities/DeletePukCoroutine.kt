/*
 * Asks the server to delete a PUK request using entries 0 and 4 of requestNumber, then clears a
 * stored string whatever the outcome.
 */
package com.dramevik.portail_citoyen_android.activities

import com.dramevik.portail_citoyen_android.utils.CoroutinesToServer
import com.dramevik.portail_citoyen_android.utils.ReqToServer
import com.dramevik.portail_citoyen_android.utils.Utils

internal suspend fun OrchestratorActivity.deletePukCoroutine(requestNumber:List<String>) {
    // On ne fait rien de la valeur retournée
    val request = ReqToServer.deleteRequestPUKInServer(
            requestNumber[0],
            requestNumber[4],
            applicationContext,
            contentResolver
            )
    CoroutinesToServer.tryCatchWithTimeoutCoroutine(request, timeOut = 6000)
    // Runs after every delete attempt, because the result is never checked.
    Utils.spmSetString("", "", applicationContext)

}
