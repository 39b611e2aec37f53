package com.dramevik.capture.document.wrapper.adjudication.model;

/**
 * UploadSuccess indicates that images or documents were sent; message holds the
 * version that the storage gave them (null when it gave none).
 */
public final class UploadSuccess extends UploadResult {
    /**
     * The stored version (the x-amz-version-id header).
     */
    private final String message;

    public UploadSuccess() {
        // Calls the two-argument constructor, which ignores both its arguments and passes null, so
        // message ends up null.
        this(null, 1);
    }

    public UploadSuccess(String message) {
        super(null);
        this.message = message;
    }

    public UploadSuccess(String message, int defaultsMask) {
        // message and defaultsMask are both discarded here; the resulting message is null.
        this(null);
    }

    public final String getMessage() {
        return message;
    }
}
