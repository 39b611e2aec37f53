/*
 * Immutable value holding a JPEG compression rate and a target width and height, with equality,
 * hashing and a text form based on those values.
 */
package com.dramevik.capture.document.wrapper.adjudication.model;

/**
 * Provides additional document options.
 */
public final class DocumentImageOptions {
    /**
     * Percent of compression in JPEG 0 to 1
     */
    private final float compressionRate;
    private final int width;
    private final int height;

    /**
     * No range checks are made, so a rate outside 0 to 1 or a negative size is stored as given.
     */
    public DocumentImageOptions(float compressionRate, int width, int height) {
        this.compressionRate = compressionRate;
        this.width = width;
        this.height = height;
    }

    public final float getCompressionRate() {
        return compressionRate;
    }

    public final int getHeight() {
        return height;
    }

    public final int getWidth() {
        return width;
    }

    @Override
    public boolean equals(Object o) {
        // The identity case returns true at once; otherwise the argument must be a
        // DocumentImageOptions with all three fields matching.
        if (this != o) {
            if (o instanceof DocumentImageOptions) {
                DocumentImageOptions other = (DocumentImageOptions) o;
                // Float.compare rather than == makes NaN equal to NaN and tells 0.0f apart from
                // -0.0f, which keeps equals consistent with Float.hashCode.
                if (Float.compare(compressionRate, other.compressionRate) == 0 && width == other.width
                        && height == other.height) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Folds the fields with multiplier 31; for rate 0.0f, width 2 and height 3 the result is
        // (0*31+2)*31+3 = 65.
        return (Float.hashCode(compressionRate) * 31 + Integer.hashCode(width)) * 31 + Integer.hashCode(height);
    }

    @Override
    public String toString() {
        return "DocumentImageOptions(compressionRate=" + compressionRate + ", width=" + width + ", height=" + height + ")";
    }
}
