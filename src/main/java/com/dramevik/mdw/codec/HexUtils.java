package com.dramevik.mdw.codec;

/**
 * Hexadecimal text of bytes and back, for logs and card data (upper case, two digits a byte).
 */
public final class HexUtils {

    private static final char[] HEX_CHARS = "0123456789ABCDEF".toCharArray();

    private HexUtils() {
    }

    public static String bytesToHex(byte[] data) {
        return bytesToSpacedHex(data, false);
    }

    /**
     * Null or empty input gives ""; with addWhitespaces the bytes are separated by one space.
     */
    public static String bytesToSpacedHex(byte[] data, boolean addWhitespaces) {
        if (data == null || data.length == 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder(data.length * 3);
        for (byte b : data) {
            if (addWhitespaces && sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(HEX_CHARS[(b >> 4) & 0x0F]).append(HEX_CHARS[b & 0x0F]);
        }
        return sb.toString();
    }

    public static String byteToHex(byte value) {
        return bytesToHex(new byte[] {value});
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
        String s = hex.replace(" ", "");
        if ((s.length() & 1) == 1) {
            s = "0" + s;
        }
        byte[] result = new byte[s.length() / 2];
        for (int i = 0; i < result.length; i++) {
            int hi = Character.digit(s.charAt(2 * i), 16);
            int lo = Character.digit(s.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) {
                throw new NumberFormatException("Not a hex string: " + hex);
            }
            result[i] = (byte) ((hi << 4) | lo);
        }
        return result;
    }

    /**
     * The characters whose codes the pairs of hex digits give (one char from 0 to 255 a pair).
     */
    public static String hexToString(String hex) {
        byte[] bytes = hexToBytes(hex);
        StringBuilder sb = new StringBuilder(bytes.length);
        for (byte b : bytes) {
            sb.append((char) (b & 0xFF));
        }
        return sb.toString();
    }
}
