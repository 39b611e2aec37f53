/*
 * Finger capture settings, each with a getter and setter: liveness, capture mode, hand, amputee
 * fingers, two long thresholds, a cap on the number of captures, a biometric reference and a UHD
 * resolution flag.
 */
package com.jalravik.mph_bio_sdk.android.sdk.msc;

import com.dramevik.smartsdk.capture.msc.data.finger.AmputeeFingers;
import com.dramevik.smartsdk.capture.msc.data.finger.Hand;
import com.jalravik.mph_bio_sdk.android.sdk.morpholite.data.IBiometricReference;
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.BioCaptureMode;
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.ICaptureOptions;
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.liveness.FingerLiveness;

/** The options of a finger capture. */
public interface IFingerCaptureOptions extends ICaptureOptions {
    FingerLiveness getLiveness();

    /**
     * Unlike the face options, finger liveness can be changed after the options exist.
     */
    void setLiveness(FingerLiveness liveness);

    BioCaptureMode getBioCaptureMode();

    void setBioCaptureMode(BioCaptureMode bioCaptureMode);

    Hand getHand();

    void setHand(Hand hand);

    AmputeeFingers getAmputeeFingers();

    void setAmputeeFingers(AmputeeFingers amputeeFingers);

    long getThreshold();

    void setThreshold(long threshold);

    long getCrossMatchingVerificationThreshold();

    void setCrossMatchingVerificationThreshold(long threshold);

    int getMaxNumberOfCaptures();

    void setMaxNumberOfCaptures(int maxNumberOfCaptures);

    IBiometricReference getBiometricReference();

    void setBiometricReference(IBiometricReference biometricReference);

    /**
     * This boolean getter uses a get prefix, so Java callers write getUHDResolutionEnabled(), not
     * isUHDResolutionEnabled().
     */
    boolean getUHDResolutionEnabled();

    void setUHDResolutionEnabled(boolean enabled);
}
