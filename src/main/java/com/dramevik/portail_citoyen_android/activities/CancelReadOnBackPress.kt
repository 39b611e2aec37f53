package com.dramevik.portail_citoyen_android.activities

import com.dramevik.portail_citoyen_android.utils.ReqToServer

/**
 * Reports the cancelled read to the server when a session exists; the reply is discarded, so a
 * null reply or missing session changes nothing.
 */
internal suspend fun cancelReadOnBackPress(activity: PDF417NFCActivity){
    val sessionID = activity.sessionId
    val responseFromServer: List<String?> = if (sessionID != null) {
        val request = ReqToServer.authentFailed(sessionID,"Annulation pendant lecture PDF417 ou NFC", activity.applicationContext, activity.contentResolver)
        //on ne traite pas la reponse du server car si elle est null on le gere dans la coroutine sinon cela ne change rien
        request ?: listOf(null, "0")
    } else listOf(null, "0")
}
