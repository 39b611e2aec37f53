package com.dramevik.mdw.codec;

import java.util.regex.Pattern;

/**
 * Utility functions to require and operate on hex strings.
 */
public final class HexStrings {

    static {
        Pattern.compile("^[0-9a-fA-F]*$");
    }


    /**
     * Left pad with zeros the hex string up to the given hex string length.
     *
     * @param hexValue
     * @param hexLength
     */
    public static String padLeftZeros(final String hexValue, final int hexLength) {
        // Assumes hexValue is no longer than hexLength; otherwise substring throws. Example: "1F"
        // with length 4 gives "001F".
        final String zeros = new String(new char[hexLength]).replace('\0', '0');
        return (zeros + hexValue).substring(hexValue.length());
    }


    public static boolean isPrintableAscii(final String s) {
        final int len = s.length();
        for (int i = 0; i < len; i++) {
            final char c = s.charAt(i);
            // Only space through '~' count; tabs, newlines, DEL and non-ASCII return false. An
            // empty string returns true.
            boolean isPrintableAscii = c >= ' ' && c < 127;
            if (!isPrintableAscii) {
                return false;
            }
        }
        return true;
    }


    /**
     * Simplifies the hex string input by.
     *
     * <p>Removes the following characters.</p>
     * <ul>
     * <li>[.]
     * <li>\s+ (one or more space characters)
     * <li>:
     * <li>0[Xx]
     * <li>\n
     * <li>\t
     * <li>;
     * </ul>
     *
     * @param hex the hex string to uniformize
     * @return the uniformized hex string
     */
    public static String normalizeHex(String hex) {
        // Uppercasing first lets the "0X" rule also remove "0x"; note it removes any "0X" pair,
        // even inside a value such as "A0X".
        return hex.toUpperCase() //
                .replace(".", "") //
                .replaceAll("\\s+", "") //
                .replaceAll(":", "") //
                .replaceAll("0X", "") // do after uppercasing
                .replaceAll("\n", "") //
                .replaceAll("\t", "") //
                .replaceAll(";", "") //
        ;
    }
}
