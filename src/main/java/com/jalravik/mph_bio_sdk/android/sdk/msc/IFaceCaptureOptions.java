/*
 * Face capture settings on top of the shared options. Liveness and the CR2D configuration can only
 * be read here. Security level, seed, compression quality, video recording and the capture delay
 * settings can also be changed.
 */
package com.jalravik.mph_bio_sdk.android.sdk.msc;

import com.dramevik.smartsdk.video.VideoRecordingOptions;
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.Cr2dConfiguration;
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.ICaptureOptions;
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.liveness.FaceLiveness;
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.liveness.FaceLivenessSecurityLevel;

import java.util.List;

/** The options of a face capture. */
public interface IFaceCaptureOptions extends ICaptureOptions {
    FaceLiveness getLiveness();

    FaceLivenessSecurityLevel getFaceLivenessSecurityLevel();

    void setFaceLivenessSecurityLevel(FaceLivenessSecurityLevel securityLevel);

    Cr2dConfiguration getCr2dConfiguration();

    /**
     * getSeed returns a primitive int, so it cannot signal a seed that was never set; isSeedSet
     * tells the two cases apart.
     */
    int getSeed();

    void setSeed(int seed);

    boolean isSeedSet();

    double getImageCompressionQuality();

    void setImageCompressionQuality(double quality);

    VideoRecordingOptions getVideoRecordingOptions();

    void setVideoRecordingOptions(VideoRecordingOptions videoRecordingOptions);

    int getMaxCapturesBeforeDelay();

    void setMaxCapturesBeforeDelay(int maxCapturesBeforeDelay);

    List<Long> getTimeCaptureDelayArray();

    void setTimeCaptureDelayArray(List<Long> timeCaptureDelayArray);
}
