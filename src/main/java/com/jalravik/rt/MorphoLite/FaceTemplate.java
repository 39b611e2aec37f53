/*
 * Is a Template fixed to the FACE modality, built around the given buffer.
 */
package com.jalravik.rt.MorphoLite;

/**
 * A face template.
 */
public class FaceTemplate extends Template {
    FaceTemplate(byte[] templateBuffer) {
        super(MorphoLite.FACE, templateBuffer);
    }
}
