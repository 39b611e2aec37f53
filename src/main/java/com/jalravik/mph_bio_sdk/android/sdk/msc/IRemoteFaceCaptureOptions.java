package com.jalravik.mph_bio_sdk.android.sdk.msc;

import com.dramevik.smartsdk.capture.ServerCertificates;
import com.dramevik.smartsdk.video.VideoRecordingOptions;
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.Cr2dConfiguration;
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.ICaptureOptions;
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.liveness.FaceLiveness;
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.liveness.FaceLivenessSecurityLevel;

/**
 * Remote face capture options: seed, liveness security level, CR2D configuration, video recording
 * options and server certificates. The getters may return null when a value is unset.
 */
public interface IRemoteFaceCaptureOptions extends ICaptureOptions {
    /**
     * Set seed
     *
     * @param seed the seed
     */
    void setSeed(int seed);


    /**
     * Get seed
     *
     * @return the seed
     */
    int getSeed();


    /**
     * Set {@link FaceLivenessSecurityLevel}
     *
     * @param securityLevel the chosen {@link FaceLivenessSecurityLevel}
     */
    void setFaceLivenessSecurityLevel(FaceLivenessSecurityLevel securityLevel);


    /**
     * Get {@link FaceLivenessSecurityLevel}
     *
     * @return the current {@link FaceLivenessSecurityLevel}
     */
    FaceLivenessSecurityLevel getFaceLivenessSecurityLevel();

    /**
     * Get the {@link Cr2dConfiguration} object
     * @return the CR2D object
     */
    Cr2dConfiguration getCr2dConfiguration();

    /**
     * Returns the {@link FaceLiveness} object
     *
     * @return the face liveness mode
     */
    FaceLiveness getLiveness();

    /**
     * Set {@link VideoRecordingOptions}
     *
     * @param videoRecordingOptions the video recording options
     */
    void setVideoRecordingOptions(VideoRecordingOptions videoRecordingOptions);

    /**
     * Get video recording options
     *
     * @return the video recording options
     */
    VideoRecordingOptions getVideoRecordingOptions();

    /**
     * Get server certificates object.
     *
     * @return {@link ServerCertificates} object
     */
    ServerCertificates getServerCertificates();
}
