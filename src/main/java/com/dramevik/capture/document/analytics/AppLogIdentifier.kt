/*
 * Identifies log output by the host app's package name behind a fixed prefix, with a constant
 * version of 1.
 */
package com.dramevik.capture.document.analytics

import android.content.Context
import com.dramevik.logging.model.identifiers.LogIdentifier

class AppLogIdentifier(private val context: Context) : LogIdentifier {
    override fun getId(): String {
        return "DocumentCaptureSdk-${context.applicationContext.packageName}"
    }

    override fun getVersion(): String {
        return "1"
    }
}
