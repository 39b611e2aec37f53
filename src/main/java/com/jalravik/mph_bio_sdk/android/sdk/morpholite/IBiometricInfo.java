/*
 * Describes a sample by modality and body location, both replaceable. The capture handlers build a
 * BiometricInfo of this type to describe a failed capture, for example frontal face or unknown
 * finger.
 */
package com.jalravik.mph_bio_sdk.android.sdk.morpholite;

import com.jalravik.mph_bio_sdk.android.sdk.msc.data.BiometricLocation;
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.BiometricModality;

/** What a biometric sample is of: its modality and where on the body it was taken. */
public interface IBiometricInfo {
    BiometricLocation getBiometricLocation();

    void setBiometricLocation(BiometricLocation biometricLocation);

    BiometricModality getBiometricModality();

    void setBiometricModality(BiometricModality biometricModality);
}
