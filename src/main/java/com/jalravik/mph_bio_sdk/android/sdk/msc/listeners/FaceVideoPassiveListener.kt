package com.jalravik.mph_bio_sdk.android.sdk.msc.listeners

import com.dramevik.smartsdk.capture.msc.data.face.OvalOverlay

/**
 * Receives the progress and oval guidance updates of a passive video face capture. The preparation
 * callbacks mark the start and end of the phase before acquisition.
 */
interface FaceVideoPassiveListener {

    /**
     * Defines a callback to advertise the preparation phase starts.
     */
    fun onPreparationStarted()

    /**
     * Defines a callback to advertise the preparation phase is over.
     */
    fun onPreparationFinished()

    /**
     * Defines a callback to advertise the current progress of the video acquisition within the face
     * auto-capture process
     * @param progress the progress of the current video acquisition
     */
    fun progressUpdated(progress: Float)

    /**
     * Defines a callback to update the MSC overlay with some oval guidance information
     * @param overlay oval guidance object with visual instructions for the user
     * to understand how to place their face within the capture area
     */
    fun overlayUpdated(overlay: OvalOverlay)

}
