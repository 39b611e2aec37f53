package com.jalravik.mph_bio_sdk.android.sdk.msc

import com.dramevik.smartsdk.capture.ServerCertificates
import com.dramevik.smartsdk.video.VideoRecordingOptions
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.Cr2dConfiguration
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.ICaptureOptions
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.liveness.FaceLiveness
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.liveness.FaceLivenessSecurityLevel

/**
 * Remote face capture options: seed, liveness security level, CR2D configuration, video recording
 * options and server certificates. The getters may return null when a value is unset.
 */
interface IRemoteFaceCaptureOptions: ICaptureOptions {
    /**
     * Set seed
     *
     * @param seed the seed
     */
    fun setSeed(seed: Int)


    /**
     * Get seed
     *
     * @return the seed
     */
    fun getSeed(): Int


    /**
     * Set [FaceLivenessSecurityLevel]
     *
     * @param securityLevel the chosen [FaceLivenessSecurityLevel]
     */
    fun setFaceLivenessSecurityLevel(securityLevel: FaceLivenessSecurityLevel?)


    /**
     * Get [FaceLivenessSecurityLevel]
     *
     * @return the current [FaceLivenessSecurityLevel]
     */
    fun getFaceLivenessSecurityLevel(): FaceLivenessSecurityLevel?

    /**
     * Get the [Cr2dConfiguration] object
     * @return the CR2D object
     */
    fun getCr2dConfiguration(): Cr2dConfiguration?

    /**
     * Returns the [FaceLiveness] object
     *
     * @return the face liveness mode
     */
    fun getLiveness(): FaceLiveness?

    /**
     * Set [VideoRecordingOptions]
     *
     * @param videoRecordingOptions the video recording options
     */
    fun setVideoRecordingOptions(videoRecordingOptions: VideoRecordingOptions?)

    /**
     * Get video recording options
     *
     * @return the video recording options
     */
    fun getVideoRecordingOptions(): VideoRecordingOptions?

    /**
     * Get server certificates object.
     *
     * @return [ServerCertificates] object
     */
    fun getServerCertificates(): ServerCertificates?
}
