package com.dramevik.capture.document.wrapper.adjudication.model;

public final class UploadForbidden extends UploadFailure {
    public UploadForbidden() {
        // Passes null to the UploadFailure constructor; no other state is set.
        super(null);
    }
}
