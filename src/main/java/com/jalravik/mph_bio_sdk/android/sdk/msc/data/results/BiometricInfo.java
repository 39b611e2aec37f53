/*
 * Mutable holder of a sample's location and modality. The no-argument constructor leaves both
 * UNKNOWN. The other constructor stores what it is given; for example, FINGER_LEFT_INDEX and
 * FRICTION_RIDGE carry matcher codes 7 and 2.
 */
package com.jalravik.mph_bio_sdk.android.sdk.msc.data.results;

import com.jalravik.mph_bio_sdk.android.sdk.morpholite.IBiometricInfo;
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.BiometricLocation;
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.BiometricModality;

/** The modality and location of a biometric sample, unknown until set. */
public class BiometricInfo implements IBiometricInfo {
    private BiometricLocation biometricLocation = BiometricLocation.UNKNOWN;
    private BiometricModality biometricModality = BiometricModality.UNKNOWN;

    public BiometricInfo() {
    }

    /**
     * Neither constructor nor setters check their arguments, so a null passed here is stored and
     * later returned instead of the UNKNOWN default.
     */
    public BiometricInfo(BiometricLocation biometricLocation, BiometricModality biometricModality) {
        this.biometricLocation = biometricLocation;
        this.biometricModality = biometricModality;
    }

    @Override
    public BiometricLocation getBiometricLocation() {
        return biometricLocation;
    }

    @Override
    public void setBiometricLocation(BiometricLocation biometricLocation) {
        this.biometricLocation = biometricLocation;
    }

    @Override
    public BiometricModality getBiometricModality() {
        return biometricModality;
    }

    @Override
    public void setBiometricModality(BiometricModality biometricModality) {
        this.biometricModality = biometricModality;
    }
}
