package com.dramevik.portail_citoyen_android.activities

import com.dramevik.portail_citoyen_android.utils.CoroutinesToServer
import com.dramevik.portail_citoyen_android.utils.ReqToServer

/**
 * Returns [null, "0"] when there is no session id or the call yields null, so callers always get a
 * list.
 */
suspend fun PDF417NFCActivity.sendNfcDataAndWait(): List<String?> {
    val uuid = sessionId ?: return listOf(null, "0")
    // The request is given 6000 ms before the timeout applies.
    return CoroutinesToServer.tryCatchWithTimeoutCoroutine(
        ReqToServer.sendNFCData(
            uuid,
            datacontent,
            applicationContext,
            contentResolver
        ),
        6000L
    ) ?: listOf(null, "0")
}
