/*
 * Has a single method, so a lambda can implement it; each hint may come with a Bundle of extra
 * values, which may be null.
 */
package com.jalravik.mph_bio_sdk.android.sdk.msc.listeners

import android.os.Bundle
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.BioCaptureInfo

/** Receives the engine's hints during a biometric capture (move closer, turn left, ...). */
fun interface BioCaptureFeedbackListener {
    fun onCaptureInfo(captureInfo: BioCaptureInfo, extraInfo: Bundle?)
}
