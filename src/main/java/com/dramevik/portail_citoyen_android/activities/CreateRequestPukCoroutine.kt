package com.dramevik.portail_citoyen_android.activities

import com.dramevik.portail_citoyen_android.utils.CoroutinesToServer
import com.dramevik.portail_citoyen_android.utils.ReqToServer
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun OrchestratorActivity.createRequestPukCoroutine(getAccessToken: Ref.ObjectRef<List<String?>>) {
    //la coroutine devra retourner une liste ou a l'element 0 de la liste le token d'acess ou une valeur null si impossible de se connecter au serveur et a l'elemnet 1 de la liste le code HTTPS
    var coroutineResult: List<String?>?
    val currentState = state
    // Without a state, the result gets the same shape as a failed call, [null, "0"], so
    // createRequestPukWork handles both cases the same way.
    if (currentState == null) {
        coroutineResult = listOf<String?>(null, "0")
    } else {
        coroutineResult = CoroutinesToServer.tryCatchWithTimeoutCoroutine(
            ReqToServer.getAcessToken(currentState, applicationContext, contentResolver),
            timeOut = 10000
        ) ?: listOf<String?>(null, "0")
    }
    // Both branches fall back to [null, "0"], so element is always a two-item list: index 0 holds
    // the token or null, index 1 the HTTP code.
    getAccessToken.element = coroutineResult; // coroutineResult ne peut pas etre null
    withContext(Dispatchers.IO) {
        createRequestPukWork(getAccessToken, this@createRequestPukCoroutine)
    }
}
