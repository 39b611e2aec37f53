package com.jalravik.mph_bio_sdk.android.sdk.msc.listeners

import com.dramevik.smartsdk.capture.results.EncryptedMetadata
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.CaptureError
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.results.Metadata
import kotlin.DeprecationLevel
import kotlin.ReplaceWith

interface RemoteFaceCaptureResultListener {

    /**
     * Called when successful results are returned, without image processing (remote processing)
     *
     * @param metadata is an EncryptedMetadata object.
     */
    fun onCaptureSuccess(metadata: EncryptedMetadata)

    /**
     * Called when successful results are returned, without image processing (remote processing)
     *
     * @param metadata is a Metadata object.
     */
    @Deprecated(
        "As of release 4.32, no longer for use. Will be removed in 4.35.0",
        replaceWith = ReplaceWith("onCaptureSuccess", "EncryptedMetadata"),
        level = DeprecationLevel.ERROR
    )
    /**
     * The error deprecation level makes any call to this overload a compile error. The empty
     * default body lets implementers ignore it.
     */
    fun onCaptureSuccess(metadata: Metadata) {}

    /**
     * Called when any failures occur
     *
     * @param captureError Info about what went wrong
     */
    fun onCaptureFailure(captureError: CaptureError)
}
