package com.dramevik.capturesdk;

import com.dramevik.plugin.core.features.configuration.document.DocumentMode;

import java.util.List;

import kotlin.collections.CollectionsKt;

/**
 * Defaults: READ_MRZ mode, empty label and tags, zero timeout and attempts, disabled.
 */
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

    public final CaptureData build()
    {
        // Argument order differs from field order: label comes before maxAttempts.
        return new CaptureData(timeout, enabled, mode, label, maxAttempts, tags);
    }
}
