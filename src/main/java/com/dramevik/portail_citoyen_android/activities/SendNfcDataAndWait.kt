package com.dramevik.portail_citoyen_android.activities

import com.dramevik.portail_citoyen_android.utils.CoroutinesToServer
import com.dramevik.portail_citoyen_android.utils.ReqToServer
import java.io.IOException

/**
 * Returns [null, "0"] when there is no session id or the call yields null, so callers always get a
 * list.
 */
suspend fun PDF417NFCActivity.sendNfcDataAndWait(): List<String?> {
    val uuid = sessionId ?: return listOf(null, "0")
    // The request is given 6000 ms before the timeout applies. A server that can't be reached gives
    // no list, which the wrapper turns into code "0".
    return CoroutinesToServer.tryCatchWithTimeoutCoroutine(
        try { ReqToServer.sendNFCData(
            uuid,
            datacontent,
            applicationContext,
            contentResolver
        ) } catch (e: IOException) { null },
        6000L
    ) ?: listOf(null, "0")
}
