/*
 * Reports a tracked finger region with three values: a rectangle built from x, y, width and
 * height, the preview size as a rectangle at origin 0,0, and an orientation value. It does not
 * inherit from BiometricInfo. Instead it wraps one and forwards the location and modality getters
 * and setters of IBiometricInfo to it.
 */
package com.jalravik.mph_bio_sdk.android.sdk.msc.data.results

import com.jalravik.mph_bio_sdk.android.sdk.morpholite.IBiometricInfo
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.BiometricLocation
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.BiometricModality

class FingerTracking(biometricLocation: BiometricLocation, x : Int, y : Int, width : Int, height : Int, previewWidth : Int, previewHeight : Int, orientation : Int) : IBiometricInfo {

    val rect = Rect(x,y,width,height)
    private val orientation = orientation
    val previewRect = Rect(0,0,previewWidth, previewHeight)
    /**
     * Created with FRICTION_RIDGE modality; setBiometricModality can replace it later.
     */
    private val biometricInfo: BiometricInfo = BiometricInfo(biometricLocation, BiometricModality.FRICTION_RIDGE)

    @Deprecated("As of release 4.31.0, will be removed in 4.35.0.")
    override fun getBiometricLocation(): BiometricLocation {
        return biometricInfo.biometricLocation
    }

    @Deprecated("As of release 4.31.0, will be removed in 4.35.0.")
    override fun getBiometricModality(): BiometricModality {
        return biometricInfo.biometricModality
    }

    /**
     * Returns the orientation passed to the constructor, unchanged.
     */
    fun getOrientationRect(): Int {
        return orientation
    }

    @Deprecated("As of release 4.31.0, will be removed in 4.35.0.")
    override fun setBiometricLocation(biometricLocation: BiometricLocation) {
        biometricInfo.biometricLocation = biometricLocation
    }

    @Deprecated("As of release 4.31.0, will be removed in 4.35.0.")
    override fun setBiometricModality(biometricModality: BiometricModality) {
        biometricInfo.biometricModality = biometricModality
    }
}
