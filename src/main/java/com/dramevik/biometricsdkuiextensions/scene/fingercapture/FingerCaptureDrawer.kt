/*
 * Each call passes all fingers at once, each one as a RectF paired with an Int.
 */
package com.dramevik.biometricsdkuiextensions.scene.fingercapture

import android.graphics.RectF

/**
 * Draws the finger capture scene: a rectangle around each finger, with its orientation.
 */
interface FingerCaptureDrawer {
    fun drawFingerRect(list: List<Pair<RectF, Int>>)
}
