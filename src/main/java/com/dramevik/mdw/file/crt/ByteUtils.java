/*
 * Static helpers for byte arrays: signed range comparison, concatenation, slicing, hex conversion,
 * reading a whole stream, a UTF-8 byte-pattern check, block splitting and content membership.
 * createTemplate also chooses a template class from the CRT type of a purpose. Each helper works
 * only on its arguments.
 */
package com.dramevik.mdw.file.crt;

import com.dramevik.mdw.exception.DataException;
import com.dramevik.mdw.security.KeyRecordInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Formatter;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class ByteUtils {

    private final ConcurrentHashMap<Character, Byte> htob = new ConcurrentHashMap<>();

    // Compares count bytes of a from offa with count bytes of b from offb
    public static byte compareRange(byte[] a, int offa, byte[] b, int offb, int count) {
        // Only the end of each range is checked against its array length before comparing.
        if (offa + count > a.length || offb + count > b.length) {
            throw new ArrayIndexOutOfBoundsException();
        }

        int i = 0;
        while (i < count) {
            // Bytes compare as signed values, so 0x80 (-128) against 0x01 gives -129 and the
            // result is -1. The loop returns at the first differing byte.
            int remainder = a[offa + i] - b[offb + i];
            if (remainder < 0) {
                return -1;
            }

            if (remainder > 0) {
                return 1;
            }
            i++;
        }
        return 0;
    }

    public static byte[] concat(byte[] t1, byte[] t2) {
        return concatRanges(t1, 0, t1.length, t2, 0, t2.length);
    }

    // Both ranges are copied from their offsets in their source arrays
    public static byte[] concatRanges(byte[] a, int offa, int lena, byte[] b, int offb, int lenb) {
        // copyInto checks both ranges, so an out-of-range offset or length throws
        // ArrayIndexOutOfBoundsException before anything is returned.
        byte[] array = new byte[lena + lenb];
        copyInto(a, offa, array, 0, lena);
        copyInto(b, offb, array, lena, lenb);
        return array;
    }

    public static byte[] subArray(byte[] src, int offset, int length) {
        // Arrays.copyOfRange pads with zero bytes when offset + length passes the end of src, and
        // throws when offset itself is past the end.
        return Arrays.copyOfRange(src, offset, length + offset);
    }

    public static byte[] copyRange(byte[] src, int offset, int length) {
        return subArray(src, offset, length);
    }

    public static byte[] concatList(List<byte[]> lst) {
        // An empty list returns a zero-length array. Unlike concatAll, a null element is not
        // skipped here.
        byte[] res = new byte[0];
        for (byte[] b : lst) {
            res = concat(res, b);
        }
        return res;
    }

    public static int copyInto(byte[] src, int srcPos, byte[] dst, int dstPos, int len) {
        if (srcPos < 0 || srcPos + len > src.length || dstPos < 0 || dstPos + len > dst.length) {
            throw new ArrayIndexOutOfBoundsException();
        }

        System.arraycopy(src, srcPos, dst, dstPos, len);
        // Returns the index just after the last byte written, so calls can be chained; dstPos 3
        // with len 4 returns 7.
        return dstPos + len;
    }

    public static byte[] concatAll(byte[]... ts) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();

        for (byte[] t : ts) {
            // Null arrays are skipped, so calling with no non-null arrays yields an empty array.
            if (null != t) {
                os.write(t, 0, t.length);
            }
        }

        return os.toByteArray();
    }

    public static byte[] charsToBytes(char[] chars) {
        if (null == chars) {
            return null;
        }

        byte[] res = new byte[0];
        if (chars.length > 0) {
            res = new byte[chars.length];
            for (int i = 0; i < chars.length; i++) {
                // Only the low 8 bits of each char are kept; for example, U+00E9 becomes 0xE9 and
                // U+20AC becomes 0xAC.
                res[i] = (byte)chars[i];
            }
        }
        return res;
    }

    /**
     * Converts a short to a big endian aray of bytes
     *
     * @param s2b the short to be converted
     *
     * @return a big endian byte array.
     */
    public static byte[] shortToBytes(short s2b) {
        byte[] bytes = new byte[2];
        bytes[0] = (byte) (s2b >> 8);
        bytes[1] = (byte) (s2b);
        return bytes;
    }

    public static String toHex(byte[] array) {
        StringBuilder sb = new StringBuilder(array.length << 1);
        Formatter formatter = new Formatter(sb);
        for (byte b : array) {
            // Formatter prints a negative byte as its unsigned value, so -1 becomes "ff", always
            // as two lowercase digits.
            formatter.format("%02x", b);
        }
        formatter.close();
        return sb.toString();
    }


    /**
     * Convert a string representation of hex to byte array
     *
     * @param input string containing hex byte representation
     *
     * @return byte array corresponding
     */
    public static byte[] hexToBytes(String input) {
        // Whitespace is removed first, so "0A ff" becomes 0A FF. An odd digit count or a non-hex
        // character throws, and an empty string gives an empty array.
        String hex = input.replaceAll("\\s", "");

        if (!hex.matches("(?:[0-9a-fA-F]{2})*")) {
            throw new RuntimeException("input");
        }

        byte[] binary = new byte[hex.length() / 2];
        for (int i = 0; i < binary.length; i++) {
            binary[i] = (byte)Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return binary;
    }

    public static byte[] readAll(InputStream stream) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte chunk[] = new byte[65535];
        while (true) {
            // Reads until the stream reports -1 and does not close the stream.
            int len = stream.read(chunk, 0, chunk.length);
            if (len == -1) {
                break;
            }
            baos.write(chunk, 0, len);
        }
        baos.flush();
        return baos.toByteArray();
    }

    // Accepts UTF-8 sequences of up to six bytes
    public static boolean isValidUtf8(byte[] array) {
        int p = 0;
        while (p < array.length) {
            int n = 1;
            // A lead byte fixes how many continuation bytes (10xxxxxx) must follow. Example: C3 A9
            // gives n = 2 and A9 passes. A lone 0x80 matches no lead pattern and fails, and a
            // sequence cut short fails once p reaches the end.
            if ((array[p] & 0x80) != 0x00) {
                if ((array[p] & 0xE0) == 0xC0) {
                    n = 2;
                } else if ((array[p] & 0xF0) == 0xE0) {
                    n = 3;
                } else if ((array[p] & 0xF8) == 0xF0) {
                    n = 4;
                } else if ((array[p] & 0xFC) == 0xF8) {
                    n = 5;
                } else if ((array[p] & 0xFE) == 0xFC) {
                    n = 6;
                } else {
                    return false;
                }
            }

            while (--n > 0) {
                p++;
                if (p >= array.length) {
                    return false;
                }

                if ((array[p] & 0xC0) != 0x80) {
                    return false;
                }
            }
            p++;
        }
        return true;
    }

    public static List<ByteBuffer> splitIntoBlocks(byte[] data, int blockSize) throws IOException {
        List<ByteBuffer> output = new ArrayList<>();
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        // Example: 10 bytes with blockSize 4 give two full blocks and a last block of 2. A
        // blockSize of 0 throws ArithmeticException here.
        int numberOfBlocks = data.length / blockSize;
        int lastBlockSize = data.length % blockSize;
        try {
            in  = new DataInputStream(new ByteArrayInputStream(data));
            byte[] chunk = new byte[blockSize];
            for(int i = 0; i < numberOfBlocks; i++) {
                in.read(chunk, 0, blockSize);
                // put copies the reused chunk into a fresh buffer, so earlier blocks are
                // unaffected. The buffers are returned with their position at the end, not
                // flipped.
                ByteBuffer bb = ByteBuffer.allocate(blockSize);
                bb.put(chunk);
                output.add(bb);
            }
            if (lastBlockSize != 0) {
                byte[] lastChunk = new byte[lastBlockSize];
                ByteBuffer bb = ByteBuffer.allocate(lastBlockSize);
                in.read(lastChunk, 0, lastBlockSize);
                bb.put(lastChunk);
                output.add(bb);
            }
        } catch (IOException e) {
            throw new IOException("fails to split byte arrays in several byte array", e);
        }
        return output;
    }

    public static boolean containsBytes(List<byte[]> clientListHash, byte[] sha1Pin) {
        for (byte[] h : clientListHash) {
            // Compares array contents, not references.
            if (Arrays.equals(h, sha1Pin)) {
                return true;
            }
        }
        return false;
    }

    public static Template createTemplate(CrtPurpose purpose, AlgorithmReference algoRef, KeyRecordInfo kRec) throws DataException {
        // CRT_AT and CRT_CT both build ControlReferenceTemplate, but only CRT_AT passes the
        // purpose. CRT_DST builds AuthTemplate, and CRT_HT and CRT_KAT throw.
        if (purpose.type.equals(CrtPurpose.CrtType.CRT_AT)) {
            return new ControlReferenceTemplate(purpose, algoRef, kRec);
        } else  if (purpose.type.equals(CrtPurpose.CrtType.CRT_CT)) {
            return new ControlReferenceTemplate(algoRef, kRec);
        } else  if (purpose.type.equals(CrtPurpose.CrtType.CRT_DST)) {
            return new AuthTemplate(purpose, algoRef, kRec);
        } else {
            throw new DataException("Unsupported CRT template format: " + purpose.name());
        }
    }
}
