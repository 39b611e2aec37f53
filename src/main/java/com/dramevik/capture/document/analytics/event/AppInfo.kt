/*
 * Builds an App from the package manager's info for the host package, querying it again each time
 * app is read.
 */
package com.dramevik.capture.document.analytics.event

import android.content.Context
import android.content.pm.PackageManager

internal class AppInfo(context: Context) {
    private val packageManger: PackageManager = context.packageManager
    private val packageName: String = context.packageName

    val app: App
        get() = with(packageManger.getPackageInfo(packageName, 0)) {
            App(
                id = packageName,
                name = packageManger.getApplicationLabel(applicationInfo!!) as String,
                version = versionName ?: ""
            )
        }
}
