/*
 * Thin wrappers over the connector's HexUtil. The toHex overloads are aliases of bytesToHex and
 * byteToHex, and hexToString builds on hexToBytes.
 */
package com.dramevik.mdw.codec;

import app.crypto.util.HexUtil;

/**
 * Hexadecimal text of bytes and back, for logs and card data (upper case, two digits a byte), as
 * the connector's HexUtil writes and reads it.
 */
public final class HexUtils {

    private HexUtils() {
    }

    public static String bytesToHex(byte[] data) {
        return HexUtil.bytesToHex(data);
    }

    /**
     * Null or empty input gives ""; with addWhitespaces the bytes are separated by one space.
     */
    public static String bytesToSpacedHex(byte[] data, boolean addWhitespaces) {
        return HexUtil.bytesToSpacedHex(data, addWhitespaces);
    }

    public static String byteToHex(byte value) {
        return HexUtil.byteToHex(value);
    }

    public static String toHex(byte[] data) {
        return bytesToHex(data);
    }

    public static String toHex(byte value) {
        return byteToHex(value);
    }

    /**
     * Spaces are ignored and an odd count of digits gets a leading zero; anything that is not a
     * hex digit throws NumberFormatException.
     */
    public static byte[] hexToBytes(String hex) {
        // Only space characters are removed before parsing; a null hex throws NullPointerException
        // from replace.
        return HexUtil.hexToBytes(hex.replace(" ", ""));
    }

    /**
     * The characters whose codes the pairs of hex digits give (one char from 0 to 255 a pair).
     */
    public static String hexToString(String hex) {
        byte[] bytes = hexToBytes(hex);
        StringBuilder sb = new StringBuilder(bytes.length);
        for (byte b : bytes) {
            // Masking with 0xFF maps each byte to 0..255 rather than a negative char code; "4142"
            // gives bytes 0x41 and 0x42 and so "AB".
            sb.append((char) (b & 0xFF));
        }
        return sb.toString();
    }
}
