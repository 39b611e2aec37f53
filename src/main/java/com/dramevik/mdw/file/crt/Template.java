/*
 * Holds template bytes that subclasses may replace after construction; getBytes returns the stored
 * array itself, not a copy.
 */
package com.dramevik.mdw.file.crt;

public class Template {
    protected byte[] bytes;

    protected Template(byte[] bytes) {
        this.bytes = bytes;
    }

    public final byte[] getBytes() {
        return bytes;
    }
}
