/*
 * Passes one face capture failure to each listener in a fixed list, in list order and with the
 * same error, biometric info and extras.
 */
package com.dramevik.capturesdk

import android.os.Bundle
import com.jalravik.mph_bio_sdk.android.sdk.morpholite.IBiometricInfo
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.CaptureError
import com.jalravik.mph_bio_sdk.android.sdk.msc.listeners.FaceCaptureResultListener

/**
 * Forwards face capture failures to every registered [FaceCaptureResultListener].
 */
class FaceCaptureResultNotifier(
        private val listeners: List<FaceCaptureResultListener> = mutableListOf()
) {

    fun notifyCaptureFailure(error: CaptureError, biometricInfo: IBiometricInfo, extras: Bundle) {
        // With the default empty list nothing happens, and an exception from one listener stops
        // the later ones.
        for (listener in listeners) {
            listener.onCaptureFailure(error, biometricInfo, extras)
        }
    }
}
