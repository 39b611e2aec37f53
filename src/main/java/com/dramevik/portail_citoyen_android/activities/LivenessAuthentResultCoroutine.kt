/*
 * Sends the liveness score and attempt count for facial validation with a 6000 ms timeout and
 * stores the reply in the shared reference. It then hands that reference to
 * LivenessSetAuthentResult on the IO dispatcher.
 */
package com.dramevik.portail_citoyen_android.activities

import com.dramevik.portail_citoyen_android.utils.CoroutinesToServer
import com.dramevik.portail_citoyen_android.utils.ReqToServer
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LivenessAuthentResultCoroutine(
    private val responseAuthent: Ref.ObjectRef<List<String?>>,
    private val activity: LivenessActivity,
    private val score: Long
) {
    suspend fun run() {

        // With no session id, or a null result, the reference gets [null, "0"], so the next step
        // still finds a body slot and a code slot.
        responseAuthent.element = activity.sessionId?.let {
            CoroutinesToServer.tryCatchWithTimeoutCoroutine(
                ReqToServer.validateAuthentByFacial(
                    it, score.toInt(),
                    activity.nbEssai, activity.applicationContext, activity.contentResolver),
                6000L
            )
        } ?: listOf(null, "0")


        withContext(Dispatchers.IO) {
            LivenessSetAuthentResult(responseAuthent, activity).run()
        }
    }

}
