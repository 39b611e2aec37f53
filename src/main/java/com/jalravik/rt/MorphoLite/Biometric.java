/*
 * Pairs a location code with a template that is created for the given modality and starts with no
 * buffer.
 */
package com.jalravik.rt.MorphoLite;

/**
 * One biometric of a set (a face, a finger) at its location, with its template.
 */
public class Biometric {
    final int location;
    final Template template;

    Biometric(int location, int biometry) {
        this.location = location;
        this.template = new Template(biometry, null);
    }

    public Template getTemplate() {
        return template;
    }
}
