/*
 * Asks the server to answer an NFC card's authentication challenge and stores the reply in the
 * caller's Ref holder instead of returning it. Without a session, or when the timed server call
 * yields null, the reply is listOf(null, "0"). Otherwise the challenge and file id are sent
 * hex-encoded, together with the session and card id.
 */
package com.dramevik.portail_citoyen_android.utils

import kotlin.jvm.internal.Ref

internal suspend fun OverPDFNFC.externalAuthenticate(response : Ref.ObjectRef<List<String?>>, cardId : String, challenge : ByteArray, fileId : ByteArray){
    if(this.sessionId == null){
        response.element = listOf(null, "0")
        return
    }
    val challengeHex = UtilsNFC.toHex(challenge)
    val fileIdHex = UtilsNFC.toHex(fileId)
    val request = ReqToServer.getCryptogramDecipherNFCData(this.sessionId!!, cardId, challengeHex, fileIdHex,"1", this.datacontent, this.applicationContext, this.contentResolver)
    response.element = CoroutinesToServer.tryCatchWithTimeoutCoroutine(request, 6000) ?: listOf(null, "0")
    return
}

/** The server's answer to the card's challenge, as externalAuthenticate leaves it. */
internal suspend fun OverPDFNFC.requestExternalAuthentication(cardId: String, challenge: ByteArray, fileId: ByteArray): List<String?> =
    Ref.ObjectRef<List<String?>>().also { externalAuthenticate(it, cardId, challenge, fileId) }.element
