package com.dramevik.capture.document.wrapper.adjudication.model;

/**
 * MessageProcessingError indicates there was an error when sending
 * images or documents.
 */
public final class MessageProcessingError extends UploadResult {
    /**
     * Describes the error.
     */
    private final String message;

    public MessageProcessingError() {
        // Calls the two-argument constructor, which ignores both its arguments and passes null, so
        // message ends up null.
        this(null, 1);
    }

    public MessageProcessingError(String message) {
        super(null);
        this.message = message;
    }

    public MessageProcessingError(String message, int defaultsMask) {
        // message and defaultsMask are both discarded here; the resulting message is null.
        this(null);
    }

    public final String getMessage() {
        return message;
    }
}
