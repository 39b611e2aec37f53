package com.dramevik.portail_citoyen_android.activities

import android.Manifest

/** Request camera permission */
internal class RequestCameraPermission(private val activity: OrchestratorActivity) : () -> Unit {
    override fun invoke() {
        // The result arrives through the activity's permission launcher callback, not here.
        activity.requestPermissionLauncher.launch(Manifest.permission.CAMERA)
    }
}
