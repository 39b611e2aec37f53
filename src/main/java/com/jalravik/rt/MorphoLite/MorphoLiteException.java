/*
 * Is a checked exception that carries only a message; every library failure here is reported
 * through it.
 */
package com.jalravik.rt.MorphoLite;

/**
 * A failure of the matching library: bad input, an unknown user, a full base.
 */
public class MorphoLiteException extends Exception {
    public MorphoLiteException(String message) {
        super(message);
    }
}
