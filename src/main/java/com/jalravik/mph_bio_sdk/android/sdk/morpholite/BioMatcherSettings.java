/*
 * Mutable matcher settings with defaults, read and changed through IBioMatcherSettings. The
 * setters store their argument as given, null included, and the getters return that same object.
 */
package com.jalravik.mph_bio_sdk.android.sdk.morpholite;

import com.jalravik.mph_bio_sdk.android.sdk.diagnostic.debug.settings.DebugDataSettings;
import com.jalravik.mph_bio_sdk.android.sdk.diagnostic.debug.settings.DebugSettingsBuilder;
import com.jalravik.mph_bio_sdk.android.sdk.morpholite.data.templates.finger.MorphoFingerTemplateFormat;

/** Matcher settings: no debug data and ISO finger templates unless set. */
public class BioMatcherSettings implements IBioMatcherSettings {
    /**
     * Each instance builds its own debug settings from a fresh DebugSettingsBuilder with nothing
     * set.
     */
    private DebugDataSettings debugSettings = new DebugSettingsBuilder().build();
    private MorphoFingerTemplateFormat fingerprintTemplate = MorphoFingerTemplateFormat.ISO_19794_2;

    @Override
    public DebugDataSettings getDebugSettings() {
        return debugSettings;
    }

    @Override
    public void setDebugDataSettings(DebugDataSettings settings) {
        debugSettings = settings;
    }

    @Override
    public MorphoFingerTemplateFormat getFingerprintTemplate() {
        return fingerprintTemplate;
    }

    @Override
    public void setFingerprintTemplate(MorphoFingerTemplateFormat format) {
        fingerprintTemplate = format;
    }
}
