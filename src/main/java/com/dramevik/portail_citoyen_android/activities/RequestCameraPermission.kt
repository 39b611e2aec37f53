/*
 * Wraps a camera-permission launch as a no-argument function. Each constructor takes the given
 * activity's permission launcher, and invoke launches the request. PDF417NFCActivity uses the
 * plain function below instead.
 */
package com.dramevik.portail_citoyen_android.activities

import android.Manifest
import androidx.activity.result.ActivityResultLauncher

internal class RequestCameraPermission(private val launcher: ActivityResultLauncher<String>) : () -> Unit {
    constructor(activity: LivenessActivity) : this(activity.requestPermissionLauncher)

    /** Request camera permission */
    constructor(activity: OrchestratorActivity) : this(activity.requestPermissionLauncher)

    override fun invoke() {
        launcher.launch(Manifest.permission.CAMERA)
    }
}

fun requestCameraPermission(activity: PDF417NFCActivity){
    activity.requestPermissionLauncher.launch(Manifest.permission.CAMERA)
}
