/*
 * Every template carries its own id, its owner's id, its modality and location, its source and the
 * raw buffer. Face and finger templates extend it.
 */
package com.jalravik.mph_bio_sdk.android.sdk.morpholite.data.templates;

import com.jalravik.mph_bio_sdk.android.sdk.msc.data.BiometricLocation;
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.BiometricModality;

import java.util.UUID;

/** A biometric template: the matcher's buffer, what it is of, where it comes from and whose it is. */
public interface IMorphoTemplate {
    /**
     * This template's own id, distinct from the id of the user it belongs to.
     */
    UUID getUuid();

    void setUuid(UUID uuid);

    UUID getUuidUser();

    void setUuidUser(UUID uuidUser);

    BiometricLocation getBiometricLocation();

    void setBiometricLocation(BiometricLocation biometricLocation);

    BiometricModality getBiometricModality();

    void setBiometricModality(BiometricModality biometricModality);

    TemplateSource getSource();

    void setSource(TemplateSource source);

    /**
     * The bytes the matcher works on; their layout depends on the template's format.
     */
    byte[] getBuffer();

    void setBuffer(byte[] buffer);
}
