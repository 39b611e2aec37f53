package com.jalravik.mph_bio_sdk.android.sdk.msc.listeners

import com.jalravik.mph_bio_sdk.android.sdk.msc.data.Cr2dCurrentPoint
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.Cr2dTargetPoint

/** Receives the progress of a join-the-points (CR2D) challenge. */
interface BioCaptureCR2DListener {
    /** The user's pointer moved. */
    fun onCurrentUpdated(currentPoint: Cr2dCurrentPoint)

    /** A target was placed or changed. */
    fun onTargetUpdated(targetPoint: Cr2dTargetPoint)

    /** [validated] targets of [total] are reached. */
    fun onTargetsConditionUpdated(validated: Int, total: Int)
}
