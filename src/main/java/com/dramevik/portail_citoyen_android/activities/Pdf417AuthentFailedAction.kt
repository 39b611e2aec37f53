/*
 * A callable that sends the user back to MainActivity and finishes the given PDF417NFCActivity;
 * for the AUTHENT parcours it first starts the activity's authentFailedCoroutine.
 */
package com.dramevik.portail_citoyen_android.activities

import android.content.Intent
import com.dramevik.portail_citoyen_android.utils.ParcoursType
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import timber.log.Timber

internal class Pdf417AuthentFailedAction(private val activity: PDF417NFCActivity) : () -> Unit {

    override fun invoke() {
        if (activity.stepper.parcours == ParcoursType.AUTHENT) {
            Timber.d("authentFailed")
            // GlobalScope is not tied to the activity, so the coroutine keeps running after
            // finish() below.
            GlobalScope.launch {
                activity.authentFailedCoroutine()
            }
        }
        activity.startActivity(Intent(activity, MainActivity::class.java))
        activity.finish()
    }
}
