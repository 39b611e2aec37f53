/*
 * Records where a face was found, as a rectangle built from x, y, width and height. It also holds
 * the preview size as a rectangle at origin 0,0, and the modality is fixed to FACE.
 */
package com.jalravik.mph_bio_sdk.android.sdk.msc.data.results

import com.jalravik.mph_bio_sdk.android.sdk.msc.data.BiometricLocation
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.BiometricModality

class FaceTracking(biometricLocation: BiometricLocation, x : Int, y : Int, width : Int, height : Int, previewWidth : Int, previewHeight : Int ) : BiometricInfo(biometricLocation, BiometricModality.FACE) {
    val rect = Rect(x,y,width,height)
    val previewRect = Rect(0,0,previewWidth, previewHeight)
}
