/*
 * Holds a modality, the template bytes and a format, all changeable in place. The one-argument set
 * replaces only the bytes and keeps the earlier format, while the two-argument set replaces both.
 * The constructor leaves format at zero.
 */
package com.jalravik.rt.MorphoLite;

/**
 * A biometric template: its modality (MorphoLite.FACE or MorphoLite.FINGER), the template bytes
 * and, for fingers, their format.
 */
public class Template {
    int biometry;
    byte[] templateBuffer;
    int format;

    Template(int biometry, byte[] templateBuffer) {
        this.biometry = biometry;
        this.templateBuffer = templateBuffer;
    }

    public int getBiometry() {
        return biometry;
    }

    public byte[] getTemplateBuffer() {
        return templateBuffer;
    }

    public void set(byte[] templateBuffer) {
        this.templateBuffer = templateBuffer;
    }

    public void set(byte[] templateBuffer, int format) {
        this.templateBuffer = templateBuffer;
        this.format = format;
    }
}
