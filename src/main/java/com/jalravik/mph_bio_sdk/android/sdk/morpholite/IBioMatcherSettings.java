/*
 * Lets callers read and replace the matcher's debug data settings and the format of the finger
 * templates it makes. getFingerprintTemplate returns a MorphoFingerTemplateFormat, not a template.
 */
package com.jalravik.mph_bio_sdk.android.sdk.morpholite;

import com.jalravik.mph_bio_sdk.android.sdk.diagnostic.debug.settings.DebugDataSettings;
import com.jalravik.mph_bio_sdk.android.sdk.morpholite.data.templates.finger.MorphoFingerTemplateFormat;

/** The matcher's settings: its debug data and the format of the finger templates it makes. */
public interface IBioMatcherSettings {
    DebugDataSettings getDebugSettings();

    void setDebugDataSettings(DebugDataSettings settings);

    MorphoFingerTemplateFormat getFingerprintTemplate();

    void setFingerprintTemplate(MorphoFingerTemplateFormat format);
}
