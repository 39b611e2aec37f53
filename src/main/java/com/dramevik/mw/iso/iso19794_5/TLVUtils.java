package com.dramevik.mw.iso.iso19794_5;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The Class TLVUtils.
 */
public class TLVUtils {

    /**
     * Instantiates a new TLV utils.
     */
    private TLVUtils() {
    }

    /**
     * Search the offset of a bunch of byte in another.
     *
     * @param data       The data on which to search
     * @param what       The bunch of byte to search
     * @param offset     Start the research from this offset - Defaults to 0
     * @param length     End the research from this length - Defaults to data length
     * @return The index of the data.
     */
    public static int indexOf(byte[] data, byte[] what, int offset, int length) {
        // Bounds are clamped to [0, data.length] with length never below offset; this runs before
        // the null check, so a null data throws rather than returning -1.
        offset = Math.min(Math.max(0, offset), data.length);
        length = Math.min(Math.max(offset, length), data.length);
        if (data == null || what == null) {
            return -1;
        }

        int targetCursor = 0;
        // Knuth-Morris-Pratt failure table: prefix[k] is the length of the longest proper prefix
        // of what[0..k] that is also a suffix of it. Example: for {1,2,1,2} it is {0,0,1,2}.
        int[] prefix = new int[what.length];
        for (int cur = 1; cur < what.length; cur++) {
            while (targetCursor > 0 && what[targetCursor] != what[cur]) {
                targetCursor = prefix[targetCursor - 1];
            }
            if (what[targetCursor] == what[cur]) {
                targetCursor++;
            }
            prefix[cur] = targetCursor;
        }

        // Kmp
        int cur = offset;
        targetCursor = 0;
        // An empty what makes the comparisons below throw, since what[0] is read even when data is
        // not empty.
        if (data.length == 0) {
            return -1;
        }
        while (cur < length) {
            while (targetCursor > 0 && what[targetCursor] != data[cur]) {
                targetCursor = prefix[targetCursor - 1];
            }
            if (what[targetCursor] == data[cur]) {
                targetCursor++;
            }
            if (targetCursor == what.length) {
                // cur is the index of the match's last byte, so the start is cur - what.length +
                // 1.
                return cur - what.length + 1;
            }
            cur++;
        }
        return -1;
    }

    /**
     * Search the offset of a bunch of byte in another.
     *
     * @param data       The data on which to search
     * @param what       The bunch of byte to search
     * @param offset     Start the research from this offset - Defaults to 0
     * @return The index of the data. -1 if not found
     */
    public static int indexOf(byte[] data, byte[] what, int offset) {
        return indexOf(data, what, offset, data.length);
    }

    /**
     * Search the offset of a bunch of byte in another.
     *
     * @param data       The data on which to search
     * @param what       The bunch of byte to search
     * @return The index of the data. -1 if not found
     */
    public static int indexOf(byte[] data, byte[] what) {
        return indexOf(data, what, 0, data.length);
    }

    /**
     * Read ASN1 length.
     *
     * @param data the data
     * @param pos  the pos
     * @return the int
     */
    public static int readASN1Length(byte[] data, int pos) {
        // At least three bytes from pos are required even for a one-byte length, so a short length
        // at the very end of the data gives -1.
        if (data == null || data.length - pos < 3) {
            return -1;
        }
        ByteBuffer bb = ByteBuffer.allocate(4);
        bb.order(ByteOrder.BIG_ENDIAN);
        bb.clear();
        bb.put((byte) 0);
        bb.put((byte) 0);
        // 0x83 means three big-endian length bytes follow, 0x82 means two follow, 0x81 means one
        // byte follows, and any other byte is taken as the length itself. Example: 0x82 0x01 0x00
        // gives 256.
        if (data[pos] == (byte) 0x83) {
            bb.position(1);
            bb.put(data, pos + 1, 3);
        } else if (data[pos] == (byte) 0x82) {
            bb.put(data, pos + 1, 2);
        } else {
            bb.put((byte) 0);
            if (data[pos] == (byte) 0x81) {
                bb.put(data[pos + 1]);
            } else {
                bb.put(data[pos]);
            }
        }
        return bb.getInt(0);
    }

    /**
     * Length.
     *
     * @param length the length
     * @return the byte[]
     */
    public static byte[] getASN1Length(int length) {
        ByteBuffer size = ByteBuffer.allocate(TLVUtils.getASN1LengthsLength(length));
        size.order(ByteOrder.BIG_ENDIAN);
        // The bounds are strict, so 0x7F itself uses the two-byte form 0x81 0x7F. Values of
        // 0xFFFFFF or more, and negative values, get an empty array.
        if (length < 0x7F) {
            size.put((byte) length);
        } else if (length < 0xFF) {
            size.put((byte) 0x81);
            size.put((byte) length);
        } else if (length < 0xFFFF) {
            size.put((byte) 0x82);
            size.putShort((short) length);
        } else if (length < 0xFFFFFF) {
            size.put((byte) 0x83);
            ByteBuffer lengthTrimmer = ByteBuffer.allocate(4);
            lengthTrimmer.order(ByteOrder.BIG_ENDIAN);
            // Keeps the low three bytes of the big-endian int.
            size.put(lengthTrimmer.putInt(length).array(), 1, 3);
        }
        return size.array();
    }

    /**
     * Wrap data object.
     *
     * @param tag  the tag
     * @param data the data
     * @return the byte[]
     */
    public static byte[] wrapDataObject(byte[] tag, byte[] data) {
        if (data == null) {
            return null;
        }
        if (tag == null) {
            return data;
        }
        // Total size is tag plus length prefix plus value. Example: a 1-byte tag with 200 data
        // bytes gives 1 + 2 + 200 = 203.
        ByteBuffer tlv = ByteBuffer.allocate(data.length + tag.length + TLVUtils.getASN1LengthsLength(data.length));
        tlv.order(ByteOrder.BIG_ENDIAN);
        tlv.put(tag);
        tlv.put(TLVUtils.getASN1Length(data.length));
        tlv.put(data);
        return tlv.array();
    }

    /**
     * Wrap data object.
     *
     * @param tag  the tag
     * @param data the data
     * @return the byte[]
     */
    public static byte[] wrapDataObject(byte tag, byte[] data) {
        return TLVUtils.wrapDataObject(new byte[] { tag }, data);
    }

    /**
     * Wrap data object.
     *
     * @param tag  the tag
     * @param data the data
     * @return the byte[]
     */
    public static byte[] wrapDataObject(byte tag, byte data) {
        return TLVUtils.wrapDataObject(new byte[] { tag }, new byte[] { data });
    }

    /**
     * Wrap data object.
     *
     * @param tag  the tag
     * @param data the data
     * @return the byte[]
     */
    public static byte[] wrapDataObject(byte[] tag, byte data) {
        return TLVUtils.wrapDataObject(tag, new byte[] { data });
    }

    /**
     * Gets the length needed to store a length as ASN1.
     *
     * @param length the length
     * @return the length
     */
    public static int getASN1LengthsLength(int length) {
        // The thresholds match getASN1Length exactly; 0 signals a length too large to encode, and
        // callers treat it as failure.
        if (length < 0x7F) {
            return 1;
        }
        if (length < 0xFF) {
            return 2;
        }
        if (length < 0xFFFF) {
            return 3;
        }
        if (length < 0xFFFFFF) {
            return 4;
        }
        return 0;
    }
}
