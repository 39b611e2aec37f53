/*
 * Wraps the activity's createPushID as a no-argument callback.
 */
package com.dramevik.portail_citoyen_android.activities

class CreatePushIdAction(private val activity: OrchestratorActivity) : () -> Unit{
    override fun invoke() {
        activity.createPushID()
    }
}
