/*
 * Once registered with an Application, it calls the given callback at each activity creation,
 * including a re-creation after a configuration change. Every other lifecycle event is ignored.
 */
package com.dramevik.portail_citoyen_android.lang

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * Forwards only the creation of each activity, so that its locale is applied before it inflates
 * its views.
 */
internal class PortailActivityLifecycleCallbacks(private val callback: (Activity) -> Unit) :
    Application.ActivityLifecycleCallbacks {
    /**
     * Dispatched from within the activity's super.onCreate, so the callback runs before any
     * setContentView that follows that call.
     */
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        callback(activity)
    }

    /**
     * These bodies are empty but required by the interface.
     */
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
