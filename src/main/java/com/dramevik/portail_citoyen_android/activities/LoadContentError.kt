/*
 * Error callback that logs and opens the activity's error screen with the given message and blank
 * title and text.
 */
package com.dramevik.portail_citoyen_android.activities

import timber.log.Timber

internal class LoadContentError(private val activity: OrchestratorActivity): (String) -> Unit {
    override fun invoke(s: String) {
        Timber.d("On Error in Orchestrator Activity")
        activity.startErrorScreen(s, "","")
    }

}
