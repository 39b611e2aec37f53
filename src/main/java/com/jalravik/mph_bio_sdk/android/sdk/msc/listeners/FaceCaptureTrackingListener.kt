package com.jalravik.mph_bio_sdk.android.sdk.msc.listeners

import com.jalravik.mph_bio_sdk.android.sdk.msc.data.results.FaceTracking

/**
 * Interface definition for a face capture tracking listener.
 *
 * Use it to define callback to be notified of real time information during the auto-capture process
 */
interface FaceCaptureTrackingListener {
    /**
     * Defines a callback to return tracking associated with the face auto-capture process
     *
     * @param trackingInfo the list of current tracking results {@link FaceTracking}
     */
    fun onTracking(trackingInfo: List<FaceTracking>)
}
