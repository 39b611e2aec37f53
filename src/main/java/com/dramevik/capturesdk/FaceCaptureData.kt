/*
 * Read-only bundle of one face capture attempt's options, measurements, timing, attempt
 * identifiers and file list, read field by field by createFaceCaptureEvent.
 */
package com.dramevik.capturesdk

import com.jalravik.mph_bio_sdk.android.sdk.msc.IFaceCaptureOptions

data class FaceCaptureData(
    val captureOptions: IFaceCaptureOptions,
    val mfacs: MfacsParams,
    val captureDuration: Long,
    val imageCount: Int,
    val phoneMovements: Int,
    val ambientLighting: Float,
    val noFaceMovements: Int,
    val attemptGroupUuid: String,
    val attemptNumber: Int,
    val datFiles: List<String>,
    val d1: Float,
    val d2: Float
)
