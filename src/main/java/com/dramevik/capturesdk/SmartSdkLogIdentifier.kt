/*
 * Names the log source as SmartSdk- plus the app's package name, for example
 * SmartSdk-com.sample.app, with a fixed version of 1.
 */
package com.dramevik.capturesdk

import android.content.Context

import com.dramevik.logging.model.identifiers.LogIdentifier

class SmartSdkLogIdentifier(private val context: Context) : LogIdentifier {
    override fun getId(): String =
        "SmartSdk-${context.applicationContext.packageName}"

    override fun getVersion(): String =
        "1"
}
