/*
 * Relaunches PDF417NFCActivity with the current stepper, session id and the incoming "command"
 * extra, then finishes the running instance.
 */
package com.dramevik.portail_citoyen_android.activities

import android.content.Intent

internal class Pdf417RestartAction(private val activity: PDF417NFCActivity) : () -> Unit {

    override fun invoke() {
        val i = Intent(activity, PDF417NFCActivity::class.java)
            .putExtra("stepper", activity.stepper)
            .putExtra("sessionid", activity.sessionId)
            .putExtra("command", activity.intent.getStringExtra("command"))
        activity.startActivity(i)
        activity.finish()
    }
}
