package com.dramevik.portail_citoyen_android.activities

import android.Manifest

/**
 * Wraps the camera permission request so it can be passed wherever a no-argument callback is
 * expected.
 */
internal class RequestCameraPermission(private val activity: LivenessActivity) : () -> Unit {
    override fun invoke() =
        this.activity.requestPermissionLauncher.launch(Manifest.permission.CAMERA)
}
