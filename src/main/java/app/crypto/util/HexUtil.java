/*
 * Converts between byte arrays and uppercase hex text, and between hex text and strings of raw
 * characters. The encoders map each byte's high and low nibble through HEX_CHARS. The decoders
 * accept either case, and hexToBytes checks its input against HEX_PATTERN and an even length
 * before it parses two characters per byte.
 */
package app.crypto.util;

import java.util.regex.Pattern;

public class HexUtil {
    public static final char[] HEX_CHARS =
            {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
    public static final Pattern HEX_PATTERN = Pattern.compile("^[0-9a-fA-F]*$");

    public static String bytesToHex(byte data) {
        return bytesToHex(new byte[] {data});
    }

    public static String bytesToHex(byte[] data) {
        if (data == null || data.length == 0) {
            return "";
        }
        char[] chars = new char[data.length << 1];

        for (int i = 0; i < data.length; i++) {
            // Masking removes sign extension, so (byte) 0xA0 becomes 160 and picks 'A' and '0'
            // instead of a negative index; {0x1F, (byte) 0xA0} gives "1FA0".
            int v = data[i] & 0xFF;
            chars[(i << 1)] = HEX_CHARS[v >>> 4];
            chars[(i << 1) + 1] = HEX_CHARS[v & 0x0F];
        }
        return new String(chars);
    }

    public static String bytesToSpacedHex(byte[] buffer, boolean addWhitespaces) {
        if (buffer == null || buffer.length == 0) {
            return "";
        }
        StringBuilder result = new StringBuilder(buffer.length << 1);
        // Each byte widens to a sign-extended int, so the high nibble is masked with 0x0F after
        // the shift; the space after the last byte is removed once the loop ends.
        for (int index : buffer) {

            result.append(HEX_CHARS[(index >>> 4) & 0x0F]);
            result.append(HEX_CHARS[index & 0x0F]);
            if (addWhitespaces) {
                result.append(' ');
            }
        }
        if (addWhitespaces) {
            result.deleteCharAt(result.length() - 1);
        }
        return result.toString();
    }

    public static byte[] hexToBytes(String str) {
        // An odd-length string gets a leading zero, so "ABC" becomes "0ABC" and yields {0x0A,
        // (byte) 0xBC}.
        if ((str.length() & 0x1) == 1) {
            str = '0' + str;
        }
        if (!isValidHex(str)) {
            throw new NumberFormatException("Not a valid String");
        }
        byte[] result = new byte[str.length() / 2];
        for (int i = 0; i < result.length; i++) {
            int index = i * 2;
            result[i] = (byte)(Integer.parseInt(str.substring(index, index + 2), 16));
        }
        return result;
    }

    public static boolean isValidHex(String str) {
        return HEX_PATTERN.matcher(str).matches() && (str.length() % 2) == 0;
    }

    public static String hexToRawString(String hex) {
        int len = hex.length();
        StringBuilder result = new StringBuilder(len / 2);
        for (int i = 0; i < len; i += 2) {
            // Each pair of hex digits becomes one char from 0 to 255, so "4142" gives "AB"; an odd
            // length makes the second charAt run past the end and throw.
            char data = (char) (hexCharValue(hex.charAt(i)) << 4
                    | hexCharValue(hex.charAt(i + 1)));
            result.append(data);
        }
        return result.toString();
    }

    public static int hexCharValue(char c) {
        if ('a' <= c && c <= 'f') {
            return c - 'a' + 10;
        }
        if ('A' <= c && c <= 'F') {
            return c - 'A' + 10;
        }
        if ('0' <= c && c <= '9') {
            return c - '0';
        }
        throw new IllegalArgumentException(String.valueOf(c));
    }

    public static String byteToHex(byte value) {
        StringBuilder output = new StringBuilder();
        String byteHex = Integer.toHexString(value & 0xff).toUpperCase();
        // toHexString drops leading zeros, so 0x0A gives "A" and is padded to "0A"; the 0xff mask
        // keeps negative bytes at two digits, e.g. (byte) 0xF0 gives "F0".
        output.append(byteHex.length() % 2 == 1 ? "0" : "").append(byteHex);
        return output.toString();
    }
}
