/*
 * The three update overloads are told apart only by their parameter types: a current point, a
 * target point, or a targetsNumber with a stability.
 */
package com.dramevik.biometricsdkuiextensions.scene.listeners

import com.jalravik.mph_bio_sdk.android.sdk.msc.data.Cr2dCurrentPoint
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.Cr2dTargetPoint

/**
 * The join-the-points capture's reports: the pointer (the face), each target, and the stability
 * of the active target.
 */
interface JTPCallbackListener {
    fun update(currentPoint: Cr2dCurrentPoint)
    fun update(targetPoint: Cr2dTargetPoint)
    fun update(targetsNumber: Int, stability: Int)
}
