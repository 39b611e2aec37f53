/*
 * Starts creating the PUK request, waits 20 seconds, then shows a timeout error if pid is still
 * empty.
 */
package com.dramevik.portail_citoyen_android.activities

import kotlinx.coroutines.delay
import timber.log.Timber

internal suspend fun OrchestratorActivity.loadContentDelay() {
    createRequestPuk()
    delay(20000)
    Timber.d("Fin du delay createRequestPuk")
    if (pid == "") startErrorScreen("Timeout createRequestPuk trop long" , "" , "")
}
