/*
 * Is a checked exception that carries the engine's integer status code together with a message.
 */
package com.jalravik.mph_bio_sdk.android.sdk.msc.error.exceptions;

/**
 * An error of the capture engine (MSC), with the engine's status code.
 */
public class MSCException extends Exception {

    private final int code;

    public MSCException(int code) {
        // Without a message, one is built from the code, so code 42 gives the message MSC error
        // 42.
        this(code, "MSC error " + code);
    }

    public MSCException(int code, String message) {
        super(message);
        this.code = code;
    }

    /** The engine's status code of this error. */
    public int getCode() {
        return code;
    }
}
