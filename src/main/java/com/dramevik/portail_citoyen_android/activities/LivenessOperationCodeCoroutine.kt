/*
 * Fetches the basket operation code from the core server with a 6000 ms timeout, but only when the
 * activity holds no cached response. It then passes control to LivenessPhotoResponseCoroutine on
 * the IO dispatcher, which reads the cached response.
 */
package com.dramevik.portail_citoyen_android.activities

import com.dramevik.portail_citoyen_android.utils.CoroutinesToServer
import com.dramevik.portail_citoyen_android.utils.ReqToCore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

class LivenessOperationCodeCoroutine(
    private val activity: LivenessActivity,
    private val photoCorrected: String
) {
    suspend fun run() {
        // Only fetch the operation code when no response is cached yet
        if (activity.response.isEmpty()) {
            Timber.d("cookie present: ${activity.cookie != null}")
            // A missing cookie or a null result stores [null, "0"], which
            // LivenessPhotoResponseCoroutine handles as its network-error case.
            activity.response =activity.cookie?.let {
                CoroutinesToServer.tryCatchWithTimeoutCoroutine(

                    ReqToCore.getOperationCode(it, activity.langue.toString(),
                        "macnie/v1/reader/basket/operationcode", activity.applicationContext, activity.contentResolver),
                    6000L)
            }?: listOf(null, "0")
        }


        withContext(Dispatchers.IO) {
            LivenessPhotoResponseCoroutine(activity, photoCorrected).run()
        }

    }
}
