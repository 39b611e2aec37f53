/*
 * Adds a face format and an eye list to the shared template. The constructor accepts any location
 * and modality; only empty() fixes them to frontal face.
 */
package com.jalravik.mph_bio_sdk.android.sdk.morpholite.data.templates.face;

import com.jalravik.mph_bio_sdk.android.sdk.msc.data.BiometricLocation;
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.BiometricModality;
import com.jalravik.mph_bio_sdk.android.sdk.morpholite.data.templates.MorphoTemplate;

import java.util.ArrayList;
import java.util.List;

/** A face template (MOC format unless set). */
public class MorphoFaceTemplate extends MorphoTemplate implements IMorphoFaceTemplate {
    /**
     * MOC is the only value the format enum has.
     */
    private MorphoFaceTemplateFormat format = MorphoFaceTemplateFormat.MOC;
    /**
     * Starts empty and is final; getEyesPosition returns this very list, so callers add eyes to it
     * in place.
     */
    private final List<IEyePosition> eyesPosition = new ArrayList<>();

    public MorphoFaceTemplate(BiometricLocation biometricLocation, BiometricModality biometricModality, byte[] buffer) {
        super(biometricLocation, biometricModality, buffer);
    }

    /** An empty face template, to be filled from storage. */
    public static MorphoFaceTemplate empty() {
        // Has a frontal-face location, FACE modality, a zero-length buffer, MOC format and no
        // eyes.
        return new MorphoFaceTemplate(BiometricLocation.FACE_FRONTAL, BiometricModality.FACE, new byte[0]);
    }

    @Override
    public MorphoFaceTemplateFormat getFormat() {
        return format;
    }

    @Override
    public void setFormat(MorphoFaceTemplateFormat format) {
        this.format = format;
    }

    @Override
    public List<IEyePosition> getEyesPosition() {
        return eyesPosition;
    }
}
