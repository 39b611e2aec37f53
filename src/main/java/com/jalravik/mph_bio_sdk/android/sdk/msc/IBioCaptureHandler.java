/*
 * Adds the feedback and CR2D listener setters to ICaptureHandler. The face and finger handlers
 * extend it, while the document handler extends ICaptureHandler directly.
 */
package com.jalravik.mph_bio_sdk.android.sdk.msc;

import com.jalravik.mph_bio_sdk.android.sdk.msc.listeners.BioCaptureCR2DListener;
import com.jalravik.mph_bio_sdk.android.sdk.msc.listeners.BioCaptureFeedbackListener;

/** A biometric capture (face or fingers), with its feedback and join-the-points listeners. */
public interface IBioCaptureHandler extends ICaptureHandler {
    void setBioCaptureFeedbackListener(BioCaptureFeedbackListener listener);

    void setBioCaptureCR2DListener(BioCaptureCR2DListener listener);
}
