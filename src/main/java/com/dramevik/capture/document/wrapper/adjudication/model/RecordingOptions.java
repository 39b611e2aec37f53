/*
 * Immutable value holding the bitrate, frame rate and frame size for recording, with equality,
 * hashing and a text form based on all four ints.
 */
package com.dramevik.capture.document.wrapper.adjudication.model;

/**
 * Provides parameters for recording.
 */
public final class RecordingOptions {
    /**
     * Bits per second for recording
     */
    private final int bitsPerSecond;
    /**
     * Frames per second for recording
     */
    private final int framesPerSecond;
    /**
     * Width of record frame
     */
    private final int frameWidth;
    /**
     * Height of record frame
     */
    private final int frameHeight;

    /**
     * Values are stored without checks, so a zero or negative bitrate, frame rate or size passes
     * through unchanged.
     */
    public RecordingOptions(int bitsPerSecond, int framesPerSecond, int frameWidth, int frameHeight) {
        this.bitsPerSecond = bitsPerSecond;
        this.framesPerSecond = framesPerSecond;
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
    }

    public final int getBitsPerSecond() {
        return bitsPerSecond;
    }

    public final int getFrameHeight() {
        return frameHeight;
    }

    public final int getFrameWidth() {
        return frameWidth;
    }

    public final int getFramesPerSecond() {
        return framesPerSecond;
    }

    @Override
    public boolean equals(Object o) {
        // An identical reference returns true early; a null argument or another type fails the
        // instanceof test and returns false.
        if (this != o) {
            if (o instanceof RecordingOptions) {
                RecordingOptions other = (RecordingOptions) o;
                // Plain == is enough because every field is an int; equality needs all four fields
                // to match.
                if (bitsPerSecond == other.bitsPerSecond && framesPerSecond == other.framesPerSecond
                        && frameWidth == other.frameWidth && frameHeight == other.frameHeight) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Combines the fields in declaration order with multiplier 31, and int overflow simply
        // wraps. For example, 1, 2, 3 and 4 give ((1*31+2)*31+3)*31+4 = 31810.
        return ((Integer.hashCode(bitsPerSecond) * 31 + Integer.hashCode(framesPerSecond)) * 31
                + Integer.hashCode(frameWidth)) * 31 + Integer.hashCode(frameHeight);
    }

    @Override
    public String toString() {
        // Prints all four fields in declaration order, which is useful in logs when comparing two
        // options that are not equal.
        return "RecordingOptions(bitsPerSecond=" + bitsPerSecond + ", framesPerSecond=" + framesPerSecond
                + ", frameWidth=" + frameWidth + ", frameHeight=" + frameHeight + ")";
    }
}
