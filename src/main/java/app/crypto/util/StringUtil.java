/*
 * Small string helpers for null handling, zero padding, printable-ASCII checks, hex checks and
 * cleanup of pasted hex text.
 */
package app.crypto.util;

import java.util.regex.Pattern;

public class StringUtil {
    public static final Pattern HEX_PATTERN = Pattern.compile("^[0-9a-fA-F]*$");

    public static String nullToEmpty(final String obj) {
        return obj == null ? "" : obj;
    }

    public static String leftPadZeros(String input, int length) {
        // Builds length zeros, prepends them, then keeps the last length characters: ("7F", 4)
        // gives "007F", and longer input is cut from the left, so ("12345", 3) gives "345".
        String result = new String(new char[length]).replace('\0', '0');
        return (result + input).substring(input.length());
    }

    public static boolean isPrintableAscii(String toTest) {
        boolean isASCIIPrintableOnly = true;
        int index = 0;

        while (isASCIIPrintableOnly && index < toTest.length()) {
            // Only characters 0x20 to 0x7E pass; the empty string returns true.
            isASCIIPrintableOnly = toTest.charAt(index) >= 32 && toTest.charAt(index) < 127;
            index++;
        }

        return isASCIIPrintableOnly;
    }

    public static boolean isHexString(String input) {
        return HEX_PATTERN.matcher(input).matches();
    }

    public static String normalizeHexInput(String hexInput) {
        // Uppercasing first lets the "0X" removal also catch "0x" prefixes; the result is not
        // checked for valid hex digits.
        hexInput = hexInput.toUpperCase();
        hexInput = hexInput.replace(".", "");
        hexInput = hexInput.replaceAll("\\s+","");
        hexInput = hexInput.replaceAll(":","");
        hexInput = hexInput.replaceAll("0X","");
        hexInput = hexInput.replaceAll("\n","");
        hexInput = hexInput.replaceAll("\t","");
        hexInput = hexInput.replaceAll(";","");
        return hexInput;
    }

}
