/*
 * Reads the cached operation-code response, with the body at index 0 and the status code as a
 * string at index 1. A valid code starts the facial request. Any other outcome shows an error
 * popup whose retry action matches the failure.
 */
package com.dramevik.portail_citoyen_android.activities

import com.google.gson.Gson
import com.dramevik.portail_citoyen_android.R
import com.dramevik.portail_citoyen_android.utils.PopUpBuilder
import com.dramevik.portail_citoyen_android.utils.RespFromServer
import com.dramevik.portail_citoyen_android.utils.Utils
import timber.log.Timber

class LivenessPhotoResponseCoroutine(
    private val activity: LivenessActivity,
    private val photoCorrected: String
) {
    suspend fun run() {
        val code = activity.response[1]
        when (code) {
            "200" -> {
                val respOK = Gson().fromJson(activity.response[0], RespFromServer::class.java)
                // If the body has no operation code, toString() stores the text "null", and that
                // is what checkOperationCode receives.
                activity.operationCode = respOK?.operationCode.toString()
                if(Utils.checkOperationCode(activity.operationCode)){
                    activity.createFacialRequest(photoCorrected, false)
                }else{

                    Timber.d("Error with operation code")

                    PopUpBuilder.popUpError(
                        activity,
                        R.string.err_serveur_liveness,
                        null,
                        LivenessOperationCodeRetryAction(activity)).showPopup()
                }
            }
            "0" -> {
                // Code "0" is the fallback stored when no server answer was obtained, so it gets
                // the network message and the network retry.
                PopUpBuilder.popUpError(
                    activity,
                    R.string.err_0,
                    null,
                    LivenessNetworkRetryAction(activity)).showPopup()
            }
            else -> {
                // Any other status code logs the whole response and offers the server-error retry.
                Timber.d("error create operation code ${activity.response}")

                PopUpBuilder.popUpError(
                    activity,
                    R.string.error_msg,
                    null,
                    LivenessServerErrorRetryAction(activity)).showPopup()
            }
        }
    }
}
