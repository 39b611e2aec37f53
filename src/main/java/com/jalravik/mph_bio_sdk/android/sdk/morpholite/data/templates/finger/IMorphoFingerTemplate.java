/*
 * Unlike a face template, the position here can be replaced.
 */
package com.jalravik.mph_bio_sdk.android.sdk.morpholite.data.templates.finger;

import com.jalravik.mph_bio_sdk.android.sdk.morpholite.data.templates.IMorphoTemplate;

/** A finger template: its format and the finger's position. */
public interface IMorphoFingerTemplate extends IMorphoTemplate {
    MorphoFingerTemplateFormat getFormat();

    void setFormat(MorphoFingerTemplateFormat format);

    IFingerPosition getFingerPosition();

    void setFingerPosition(IFingerPosition fingerPosition);
}
