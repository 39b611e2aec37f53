/*
 * Static helpers for byte arrays: bounds-checked copy, fill and compare, concatenation, big-endian
 * 16- and 32-bit reads and writes, hex and UTF-8 conversion, range extraction and XOR. The copy
 * and fill helpers and setShort return the index just past what they wrote, so callers can chain
 * writes into one buffer. concatenate builds each result through copy.
 */
package com.dramevik.mw.icc.util;

import java.util.Arrays;
import java.util.Formatter;

/**
 * New utils wrappers of arrays utils
 */

public class ByteArrays {

    public static byte compare(byte[] array1, int array1Offset, byte[] array2, int array2Offset, int length) {

        // Bytes are compared as signed values, so 0x80 sorts before 0x01; the result is -1, 0 or 1
        // from the first differing byte, and 0 when length is 0.
        if ((array1Offset < 0) || ((array1Offset + length) > array1.length) || (array2Offset < 0) ||
                ((array2Offset + length) > array2.length)) {
            throw new ArrayIndexOutOfBoundsException();
        }

        int comp;
        for (int i = 0; i < length; i++) {
            comp = array1[array1Offset + i] - array2[array2Offset + i];
            if (comp < 0) {
                return -1;
            } else if (comp > 0) {
                return 1;
            }
        }
        return 0;
    }

    public static byte[] concatenate(byte[] array, int arrayOffset, int arrayLength, byte[] array2, int array2Offset,
                                        int array2Length) {

        // The result holds the first range followed by the second.
        byte[] res = new byte[arrayLength + array2Length];
        copy(array, arrayOffset, res, 0, arrayLength);
        copy(array2, array2Offset, res, arrayLength, array2Length);
        return res;
    }

    public static byte[] concatenate(byte[] array, byte[] array2) {
        return concatenate(array, 0, array.length, array2, 0, array2.length);
    }

    public static byte[] concatenate(byte[][] arrays) {
        // Starts empty and appends each array in turn, so an empty list gives an empty array.
        byte[] res = new byte[0];
        for (byte[] array : arrays) {
            res = concatenate(res, array);
        }
        return res;
    }

    public static int copy(byte[] src, int srcOffset, byte[] dest, int destOffset, int length) {
        // Returns the index in dest just past the copied bytes.
        if (srcOffset < 0 || srcOffset + length > src.length || destOffset < 0 || destOffset + length > dest.length) {
            throw new ArrayIndexOutOfBoundsException();
        }
        System.arraycopy(src, srcOffset, dest, destOffset, length);
        return destOffset + length;
    }

    public static int fill(byte[] array, int arrayOffset, int length, byte value) {
        if (arrayOffset < 0 || arrayOffset + length > array.length) {
            throw new ArrayIndexOutOfBoundsException();
        }
        Arrays.fill(array, arrayOffset, arrayOffset + length, value);
        return arrayOffset + length;
    }

    public static byte[] fromHexString(String hex) {
        // Whitespace is removed first, and what remains must be an even number of hex digits; for
        // example "0a FF" gives 0x0A, 0xFF.
        hex = hex.replaceAll("\\s", "");
        if (!(hex.matches("(?:[0-9a-fA-F]{2})*")))
            throw new RuntimeException("input");
        byte[] barray = new byte[hex.length() / 2];
        for (int i = 0; i < barray.length; ++i)
            barray[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        return barray;
    }

    public static byte[] fromTextString(String basciiString) {
        try {
            // Encodes the string as UTF-8 bytes.
            return basciiString.getBytes("UTF8");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static int getIntFrom4Bytes(byte[] array, int arrayOffset) {
        if (arrayOffset < 0 || arrayOffset + 3 > array.length) {
            throw new ArrayIndexOutOfBoundsException();
        }
        // Big-endian: the bytes 01 02 03 04 give 0x01020304.
        int i = 0;
        for (int j = 0; j < 4; j++) {
            i <<= 8;
            i |= (array[arrayOffset + j] & 0x000000FF);
        }
        return i;
    }

    public static short getShort(byte[] array, int arrayOffset) {
        if (arrayOffset < 0 || arrayOffset + 1 > array.length) {
            throw new ArrayIndexOutOfBoundsException();
        }
        // Big-endian with the high byte first: the bytes 12 34 give 0x1234.
        return (short) ((short) ((array[arrayOffset] & 0xFFFF) << 8) | (array[arrayOffset + 1] & 0x00FF));
    }

    public static int setShort(byte[] array, int arrayOffset, short value) {
        if (arrayOffset < 0 || arrayOffset + 1 > array.length) {
            throw new ArrayIndexOutOfBoundsException();
        }

        // Writes the high byte, then the low byte, and returns the offset after them.
        array[arrayOffset] = (byte) (value >> 8);
        array[arrayOffset + 1] = (byte) value;

        return arrayOffset + 2;
    }

    public static String toHexString(byte[] barray) {
        StringBuilder result = new StringBuilder(barray.length << 1);
        Formatter formatter = new Formatter(result);

        for (byte b : barray)
            formatter.format("%02x", b);
        return result.toString();
    }

    public static byte[] trim(byte[] array, int arrayStart, int arrayEnd) {
        // The third argument is used as a count: trim(a, 2, 3) returns a[2], a[3] and a[4].
        return Arrays.copyOfRange(array, arrayStart, arrayEnd + arrayStart);
    }

    public static byte[] xor(byte[] array, int arrayOffset1, byte[] array2, int arrayOffset2, int length) {
        // The result has length bytes, each the XOR of the bytes at the matching offsets in the
        // two inputs.
        byte[] res = new byte[length];
        for (int i = 0; i < length; i++) {
            res[i] = (byte) (array[arrayOffset1 + i] ^ array2[arrayOffset2 + i]);
        }
        return res;
    }
}
