/*
 * Adapts ComponentCallbacks to a lambda: every configuration change is passed to the callback, and
 * low-memory notices are ignored.
 */
package com.dramevik.portail_citoyen_android.lang

import android.content.ComponentCallbacks
import android.content.res.Configuration

internal class PortailApplicationCallbacks(private val callback: (Configuration) -> Unit) :
    ComponentCallbacks {
    override fun onConfigurationChanged(newConfig: Configuration) {
        callback(newConfig)
    }

    override fun onLowMemory() {
        // no-op
    }
}
