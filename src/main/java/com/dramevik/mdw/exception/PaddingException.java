package com.dramevik.mdw.exception;

/**
 * A service exception that carries no status word, since the failure comes from local data checks.
 */
public class PaddingException extends GenericServiceException {
    public PaddingException() {
        // Gives a fixed message when no detail is given.
        super("Default Padding Exception");
    }

    /**
     * @param message (String) the message exception
     */
    public PaddingException(String message) {
        super(message);
    }

    /**
     * @param message (String) the previous message exception
     * @param e       (Exception) the previous exception
     */
    public PaddingException(String message, Exception e) {
        super(message, e);
    }
}
