/*
 * Holds the size and grey pixels that the extractors pass to the native library, and checks the
 * buffer size whenever a buffer is set.
 */
package com.jalravik.rt.MorphoLite;

/**
 * A picture given to the extractors: grey (HL_Mono) pixels, one byte each, row after row.
 */
public class Image {
    /** The pixel layouts that the extractors read. */
    public enum HLColorSpace {
        HL_Mono
    }

    final HLColorSpace colorSpace;
    final int width;
    final int height;
    final float resolution;
    /**
     * Stays null until setBuffer or create supplies a buffer.
     */
    byte[] buffer;

    public Image(HLColorSpace colorSpace, long width, long height, float resolution) {
        this.colorSpace = colorSpace;
        // Sizes are narrowed from long with a plain cast.
        this.width = (int) width;
        this.height = (int) height;
        this.resolution = resolution;
    }

    public static Image create(HLColorSpace colorSpace, long width, long height, float resolution, byte[] buffer)
            throws MorphoLiteException {
        Image image = new Image(colorSpace, width, height, resolution);
        image.setBuffer(buffer);
        return image;
    }

    public void setBuffer(byte[] buffer) throws MorphoLiteException {
        // The product is computed as a long so it cannot overflow int; 640x480 needs at least
        // 307200 bytes, and a longer buffer is accepted.
        if (buffer == null || buffer.length < (long) width * height) {
            throw new MorphoLiteException("Image buffer smaller than " + width + "x" + height);
        }
        this.buffer = buffer;
    }
}
