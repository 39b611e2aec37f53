/*
 * Enumerates the image source categories of a version-1 record and maps a stored byte to a
 * constant; each constant carries the human-readable text that toString returns.
 */
package com.dramevik.mw.iso.iso19794_5.v1;

public enum SourceType {
        UNSPECIFIED("Unspecified"),
        STATIC_UNKNOWN("Static photograph from an unkown source"),
        STATIC_DIGITAL("Static photograph from a digital still-image camera"),
        STATIC_SCANNER("Static photograph from a scanner"),
        VIDEO_UNKOWN("Single video frame from an unkown source"),
        VIDEO_ANALOG("Single video frame from an analogue video camera"),
        VIDEO_DIGITAL("Single video frame from a digital video camera"),
        UNKOWN("Unkown");

        private String mText;

        SourceType(String text) {
            mText = text;
        }

        @Override
        public final String toString() {
            return mText;
        }

        /**
         * Values 0 through 7 map to the constants in declaration order. Every other byte,
         * including negative ones, returns null, so callers must handle a null result.
         */
        public static SourceType fromByte(byte b) {
            switch (b) {
            case (byte)0x00:
                return UNSPECIFIED;
            case (byte)0x01:
                return STATIC_UNKNOWN;
            case (byte)0x02:
                return STATIC_DIGITAL;
            case (byte)0x03:
                return STATIC_SCANNER;
            case (byte)0x04:
                return VIDEO_UNKOWN;
            case (byte)0x05:
                return VIDEO_ANALOG;
            case (byte)0x06:
                return VIDEO_DIGITAL;
            case (byte)0x07:
                return UNKOWN;
            default:
                return null;
            }
        }
    }
