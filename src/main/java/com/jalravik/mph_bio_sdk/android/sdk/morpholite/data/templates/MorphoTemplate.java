/*
 * Holds the template state shared by every modality, with MorphoFaceTemplate and
 * MorphoFingerTemplate adding their own format fields. Each instance draws a random id at
 * construction, leaves the user id null and the source UNKNOWN until they are set, and keeps the
 * buffer array it is given rather than a copy.
 */
package com.jalravik.mph_bio_sdk.android.sdk.morpholite.data.templates;

import com.jalravik.mph_bio_sdk.android.sdk.msc.data.BiometricLocation;
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.BiometricModality;

import java.util.UUID;

/** A template of any modality; a new one gets its own id. */
public class MorphoTemplate implements IMorphoTemplate {
    /**
     * Drawn anew for each instance, so two templates built from the same bytes still differ by id
     * until setUuid makes them match.
     */
    private UUID uuid = UUID.randomUUID();
    /**
     * Null until setUuidUser is called; the constructor never sets it.
     */
    private UUID uuidUser;
    private BiometricLocation biometricLocation;
    private BiometricModality biometricModality;
    private TemplateSource source = TemplateSource.UNKNOWN;
    /**
     * The same array passed in is stored and returned, so changing it outside also changes the
     * template.
     */
    private byte[] buffer;

    public MorphoTemplate(BiometricLocation biometricLocation, BiometricModality biometricModality, byte[] buffer) {
        this.biometricLocation = biometricLocation;
        this.biometricModality = biometricModality;
        this.buffer = buffer;
    }

    /** An empty template of unknown modality, to be filled from storage. */
    public static MorphoTemplate unknown() {
        // An empty array rather than null, so getBuffer on a fresh unknown template returns length
        // 0.
        return new MorphoTemplate(BiometricLocation.UNKNOWN, BiometricModality.UNKNOWN, new byte[0]);
    }

    @Override
    public UUID getUuid() {
        return uuid;
    }

    @Override
    public void setUuid(UUID uuid) {
        // Replaces the random id, for example with one read back from storage.
        this.uuid = uuid;
    }

    @Override
    public UUID getUuidUser() {
        return uuidUser;
    }

    @Override
    public void setUuidUser(UUID uuidUser) {
        this.uuidUser = uuidUser;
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

    @Override
    public TemplateSource getSource() {
        return source;
    }

    @Override
    public void setSource(TemplateSource source) {
        this.source = source;
    }

    @Override
    public byte[] getBuffer() {
        return buffer;
    }

    @Override
    public void setBuffer(byte[] buffer) {
        this.buffer = buffer;
    }
}
