package com.dramevik.portail_citoyen_android.activities

import android.Manifest

/**
 * The result arrives in the callback registered on requestPermissionLauncher.
 */
fun requestCameraPermission(activity: PDF417NFCActivity){
    activity.requestPermissionLauncher.launch(Manifest.permission.CAMERA)
}
