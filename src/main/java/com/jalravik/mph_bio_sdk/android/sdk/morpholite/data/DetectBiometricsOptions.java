/*
 * Carries the location and modality that detectBiometric is asked to look for. Both start as
 * UNKNOWN and stay so unless a setter replaces them.
 */
package com.jalravik.mph_bio_sdk.android.sdk.morpholite.data;

import com.jalravik.mph_bio_sdk.android.sdk.msc.data.BiometricLocation;
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.BiometricModality;

/** What to look for in an image when extracting templates. */
public class DetectBiometricsOptions {
    /**
     * UNKNOWN, not null, so options left unset still name a location and a modality.
     */
    private BiometricLocation biometricLocation = BiometricLocation.UNKNOWN;
    private BiometricModality biometricModality = BiometricModality.UNKNOWN;

    public BiometricLocation getBiometricLocation() {
        return biometricLocation;
    }

    /**
     * Stores whatever it is given, null included, replacing the UNKNOWN default.
     */
    public void setBiometricLocation(BiometricLocation biometricLocation) {
        this.biometricLocation = biometricLocation;
    }

    public BiometricModality getBiometricModality() {
        return biometricModality;
    }

    public void setBiometricModality(BiometricModality biometricModality) {
        this.biometricModality = biometricModality;
    }
}
