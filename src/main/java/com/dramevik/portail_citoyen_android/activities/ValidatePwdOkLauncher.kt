package com.dramevik.portail_citoyen_android.activities

import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import com.dramevik.portail_citoyen_android.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Sur le thread principal, affiche le bouton de validation et masque l'indicateur d'attente
 * de la requête OTP
 */
internal class ValidatePwdOkLauncher(private val activity: ValidationActivity) : () -> Unit {
    override fun invoke() {
        // GlobalScope is not tied to the activity lifecycle, so this may run after the activity is
        // gone. Dispatchers.Main is required because views may only change on the UI thread.
        GlobalScope.launch(Dispatchers.Main) {
            activity.findViewById<Button>(R.id.validate_step).visibility = View.VISIBLE
            activity.findViewById<ProgressBar>(R.id.wait_otp_request).visibility = View.GONE
        }
    }
}
