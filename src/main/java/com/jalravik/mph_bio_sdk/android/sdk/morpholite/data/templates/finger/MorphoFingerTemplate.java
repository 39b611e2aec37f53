/*
 * Adds a finger format and a finger position to the shared template. Each new instance gets
 * ISO_19794_2 and its own FingerPositionHolder, and empty() fixes the location to unknown finger
 * and the modality to FRICTION_RIDGE.
 */
package com.jalravik.mph_bio_sdk.android.sdk.morpholite.data.templates.finger;

import com.dramevik.capturesdk.FingerPositionHolder;
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.BiometricLocation;
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.BiometricModality;
import com.jalravik.mph_bio_sdk.android.sdk.morpholite.data.templates.MorphoTemplate;

/** A finger template. */
public class MorphoFingerTemplate extends MorphoTemplate implements IMorphoFingerTemplate {
    private MorphoFingerTemplateFormat format = MorphoFingerTemplateFormat.ISO_19794_2;
    /**
     * A new holder per template, so positions are never shared between templates unless
     * setFingerPosition passes the same one.
     */
    private IFingerPosition fingerPosition = new FingerPositionHolder();

    public MorphoFingerTemplate(BiometricLocation biometricLocation, BiometricModality biometricModality, byte[] buffer) {
        super(biometricLocation, biometricModality, buffer);
    }

    /** An empty finger template, to be filled from storage. */
    public static MorphoFingerTemplate empty() {
        // Has a zero-length buffer, FINGER_UNKNOWN location, ISO_19794_2 format and a fresh
        // position.
        return new MorphoFingerTemplate(BiometricLocation.FINGER_UNKNOWN, BiometricModality.FRICTION_RIDGE, new byte[0]);
    }

    @Override
    public MorphoFingerTemplateFormat getFormat() {
        return format;
    }

    @Override
    public void setFormat(MorphoFingerTemplateFormat format) {
        this.format = format;
    }

    @Override
    public IFingerPosition getFingerPosition() {
        return fingerPosition;
    }

    @Override
    public void setFingerPosition(IFingerPosition fingerPosition) {
        this.fingerPosition = fingerPosition;
    }
}
