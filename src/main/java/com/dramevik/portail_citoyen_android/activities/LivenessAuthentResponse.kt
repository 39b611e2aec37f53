/*
 * Handles an authentication reply given as a list whose index 1 holds the status code as text, so
 * the list needs at least two elements. A "200" reply saves that recognition has run once. It then
 * opens the stepper's next step, passing the stepper and any incoming "data" extra, and closes
 * this screen. The codes "403" and "0" and any other code each show their own error popup, and
 * every popup's action calls retryLiveness.
 */
package com.dramevik.portail_citoyen_android.activities

import com.dramevik.portail_citoyen_android.R
import com.dramevik.portail_citoyen_android.utils.PopUpBuilder
import com.dramevik.portail_citoyen_android.utils.SharedPreferenceManager
import com.dramevik.portail_citoyen_android.utils.Utils
import timber.log.Timber
import java.io.Serializable

fun LivenessActivity.handleAuthentResponse(responseAuthent: List<String?>) {
    // A null code matches no case and falls into the else branch.
    when (responseAuthent[1]) {
        "200" -> {
            Utils.spmSetBool(
                SharedPreferenceManager.MADE_RECO_ONCE,
                true,
                this@handleAuthentResponse
            )
            this@handleAuthentResponse.startActivity(
                stepper.goToNextStep(stepper, applicationContext)
                    .putExtra("comefrom", true)
                    .putExtra("stepper", stepper as Serializable)
                    .also {
                        // Whether "data" is present is tested as a serializable extra, but the
                        // value is copied on as a string through a template.
                        if (intent?.getSerializableExtra("data") != null) {
                            it.putExtra("data", "${this.intent.getStringExtra("data")}")
                        }
                    }
            )
            // Finishing after the start keeps this screen off the back stack.
            finish()
        }
        "403" -> {
            // The popup touches views, so it is posted to the UI thread.
            this@handleAuthentResponse.runOnUiThread {
                PopUpBuilder.popUpError(
                    this@handleAuthentResponse,
                    R.string.err_liveness_403,
                    findViewById(R.id.wait_text_liveness)
                ) {
                    retryLiveness()
                }.showPopup()
            }
        }
        "0" -> {
            this@handleAuthentResponse.runOnUiThread {
                PopUpBuilder.popUpError(
                    this@handleAuthentResponse,
                    R.string.err_0,
                    findViewById(R.id.wait_text_liveness)
                ) {
                    retryLiveness()
                }.showPopup()
            }
        }
        else -> {
            Timber.d(responseAuthent[1])
            this@handleAuthentResponse.runOnUiThread {
                PopUpBuilder.popUpError(
                    this@handleAuthentResponse,
                    R.string.err_serveur_liveness,
                    findViewById(R.id.wait_text_liveness)
                ) {
                    retryLiveness()
                }.showPopup()
            }
        }
    }
}
