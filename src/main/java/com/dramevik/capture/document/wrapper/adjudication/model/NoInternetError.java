package com.dramevik.capture.document.wrapper.adjudication.model;

/**
 * Exception for errors when user is disconnected from internet.
 *
 */
public final class NoInternetError extends CaptureException {
    public NoInternetError() {
        // Fixed error code 2000 and message; the third argument passes no cause.
        super("User is not connected with internet", 2000, null);
    }
}
