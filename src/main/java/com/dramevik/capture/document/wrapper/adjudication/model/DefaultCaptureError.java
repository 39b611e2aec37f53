package com.dramevik.capture.document.wrapper.adjudication.model;

public final class DefaultCaptureError extends BaseTimer {
    public DefaultCaptureError() {
        // Passes null to the BaseTimer constructor; no other state is set.
        super(null);
    }
}
