/*
 * Loads a byte array for a name, declaring no checked exception.
 */
package com.dramevik.capturesdk;

public interface BytesReader {
    byte[] loadBytes(String sound);
}
