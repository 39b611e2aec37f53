/*
 * Reports an authentication failure with a fixed cancellation reason before the liveness check;
 * nothing is sent when the activity has no session id.
 */
package com.dramevik.portail_citoyen_android.activities

import com.dramevik.portail_citoyen_android.utils.ReqToServer

class CancelBeforeLivenessCoroutine(private val activity: LivenessActivity) {
    fun run() {
        activity.sessionId?.let {
            ReqToServer.authentFailed(
                it, "Annulation avant liveness", activity.applicationContext,
                activity.contentResolver
            )
        }
    }


}
