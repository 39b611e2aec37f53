/*
 * Decides where the app goes once the orchestrated path completes, based on the stepper's path
 * type. Enrollment goes to the validation screen, PIN creation or change loads content off the
 * main thread, and operation codes are confirmed. If a stored flag says the app was launched by an
 * intent, it closes this activity and those below it in the task. Every other case opens the
 * finish screen.
 */
package com.dramevik.portail_citoyen_android.activities

import android.content.Intent
import com.dramevik.portail_citoyen_android.utils.ParcoursType
import com.dramevik.portail_citoyen_android.utils.Utils
import java.io.Serializable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import timber.log.Timber

internal class LoadContentCompletion(private val activity: OrchestratorActivity): () -> Unit {
    override fun invoke() {
        Timber.d("on Complete Path catch")
        // Checked first, so isForEnrollment sends any path type to validation, even a PIN path.
        if (activity.stepper.parcours == ParcoursType.INSCRIPTION || activity.isForEnrollment) {
            val intent =
                Intent(activity.applicationContext, ValidationActivity::class.java)
                    .putExtra("stepper", activity.stepper as Serializable).putExtra("config", "")
            activity.startActivity(intent)
            activity.finish()

        } else if (activity.stepper.parcours == ParcoursType.CREATE_PIN || activity.stepper.parcours == ParcoursType.CHANGE_PIN) {
            // Runs on the IO dispatcher in GlobalScope, so it is not tied to the activity's
            // lifecycle and keeps running if the activity is finished.
            GlobalScope.launch(Dispatchers.IO) {
                loadContentCoroutine(activity)
            }
        } else if (activity.stepper.parcours == ParcoursType.CODE_OPERATION) {
            activity.confirmOC()
        } else if (Utils.spmGetBool(
                "LAUNCHED_BY_INTENT_KEY",
                false,this.activity.applicationContext
            )
        ) {
            activity.finishAffinity()
        } else {
            val intent =
                Intent(activity.applicationContext, FinnishActivity::class.java)
            intent.putExtra("COME_FROM_ENROLL_EXTRA_KEY", false)
            intent.putExtra("stepper", activity.stepper as Serializable)
            activity.startActivity(intent)
            activity.finish()
        }
    }

}
