/*
 * Collects document capture settings through chained setters, each returning this, and turns them
 * into a CaptureData with build. Unset fields keep their defaults: timeout 0, disabled, mode
 * READ_MRZ, empty label, 0 attempts and an empty tag list.
 */
package com.dramevik.capturesdk;

import com.dramevik.plugin.core.features.configuration.document.DocumentMode;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class DocumentConfigBuilder
{

    public long timeout;
    public boolean enabled;
    public DocumentMode mode;
    public int maxAttempts;
    public String label;
    public List<String> tags;

    public DocumentConfigBuilder()
    {
        mode = DocumentMode.READ_MRZ;
        label = "";
        tags = CollectionsKt.emptyList();
    }

    public final DocumentConfigBuilder timeout(long timeout) {
        this.timeout = timeout;
        return this;
    }

    public final DocumentConfigBuilder enabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public final DocumentConfigBuilder mode(DocumentMode mode) {
        this.mode = mode;
        return this;
    }

    public final DocumentConfigBuilder maxAttempts(int maxAttempts) {
        this.maxAttempts = maxAttempts;
        return this;
    }

    public final DocumentConfigBuilder label(String label) {
        this.label = label;
        return this;
    }

    public final DocumentConfigBuilder tags(List<String> tags) {
        this.tags = tags;
        return this;
    }

    /**
     * CaptureData receives label before maxAttempts, unlike the field order; build does not reset
     * any field, so repeated calls give equal settings.
     */
    public final CaptureData build()
    {
        return new CaptureData(timeout, enabled, mode, label, maxAttempts, tags);
    }
}
