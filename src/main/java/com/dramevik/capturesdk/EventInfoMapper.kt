/*
 * Turns capture options into the name of their mode for analytics.
 */
package com.dramevik.capturesdk

import com.jalravik.mph_bio_sdk.android.sdk.msc.IFaceCaptureOptions
import com.jalravik.mph_bio_sdk.android.sdk.msc.IFingerCaptureOptions
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.ICaptureOptions
import com.jalravik.mph_bio_sdk.android.sdk.msc.document.data.IDocumentCaptureOptions

/** The capture mode an analytics event reports: the liveness, finger mode or document mode. */
object EventInfoMapper {
    @JvmStatic
    fun map(captureOptions: ICaptureOptions): String = when (captureOptions) {
        is IFaceCaptureOptions -> captureOptions.liveness?.name
        is IFingerCaptureOptions -> captureOptions.bioCaptureMode?.name
        is IDocumentCaptureOptions -> captureOptions.documentCaptureMode?.name
        else -> null
    } ?: "UNKNOWN"
}
