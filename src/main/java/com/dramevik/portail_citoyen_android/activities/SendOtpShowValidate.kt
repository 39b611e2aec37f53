package com.dramevik.portail_citoyen_android.activities

import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import com.dramevik.portail_citoyen_android.R

/**
 * Affiche le bouton de validation et masque l'indicateur d'attente de la requête OTP
 */
internal class SendOtpShowValidate(private val activity: ValidationActivity) {
    /**
     * Touches views without switching dispatcher, so the caller must already be on the main thread
     * despite the suspend signature.
     */
    suspend fun run() {
        activity.findViewById<Button>(R.id.validate_step).visibility = View.VISIBLE
        activity.findViewById<ProgressBar>(R.id.wait_otp_request).visibility = View.GONE
    }
}
