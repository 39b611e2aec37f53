package com.dramevik.mw.icc.iso7816.type.fcp.secattr;

import com.dramevik.mw.icc.asn1.type.BerTag;
import com.dramevik.mw.icc.asn1.type.DataElement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Data Object {@code <IOPUT: Command to header description, Tag='8x'>}.
 * All headers must have length equal to the number of bits set in
 * the low nibble of the tag.
 */
public class CommandHeaderDescription extends DataElement {
    /**
     * Bit designating the CLA byte in a command header.
     */
    public static final int CLA = 0x08;
    /**
     * Bit designating the INS byte in a command header.
     */
    public static final int INS = CLA >> 1;
    /**
     * Bit designating the P1 byte in a command header.
     */
    public static final int P1 = CLA >> 2;
    /**
     * Bit designating the P2 byte in a command header.
     */
    public static final int P2 = CLA >> 3;

    /**
     * Each entry holds the header bytes selected by the tag bitmap, in CLA, INS, P1, P2 order.
     */
    public List<byte[]> headerList;

    /**
     * Returns the tag that a CommandHeaderDescription
     * should have using the specified bit map.
     * @param bitmap a combination of ones of the above defined bit masks,
     * in the range 0--15.
     */
    public static BerTag makeTag(int bitmap) {
        // Only four bits exist, so values outside 0 to 15 cannot form a tag from '80' to '8F'.
        if (bitmap < 0 || bitmap > 15) {
            throw new RuntimeException("mask");
        }
        return new BerTag(0x80 + bitmap);
    }

    /**
     * Each int is truncated to its low byte; for example 0x1A4 becomes 0xA4.
     */
    public static List<byte[]> makeOneByteHeaderList(int[] ints) {
        List<byte[]> list = new ArrayList<>();
        for (int i = 0; i < ints.length; ++i) {
            list.add(new byte[]{(byte)ints[i]});
        }
        return list;
    }

    public static int countBits(int value) {
        int count = 0;
        while (value != 0) {
            if ((value & 1) == 1) {
                ++count;
            }
            value >>= 1;
        }
        return count;
    }

    public CommandHeaderDescription(int bitmap, List<byte[]> headerList) {
        super(makeTag(bitmap));
        // The header length is the number of selected header bytes; for example bitmap 12 (CLA and
        // INS) gives 2.
        int headerLength = countBits(bitmap);

        // Check that headers are all of the expected length.
        for (byte[] header : headerList) {
            // Every header must have exactly that length so that the encoded value can later be
            // split back by the tag.
            if (header.length != headerLength) {
                throw new RuntimeException("length");
            }
        }
        this.headerList = headerList;
    }

    public CommandHeaderDescription(int bitmap, byte... bytes) {
        super(makeTag(bitmap));
        int headerLength = countBits(bitmap);
        // The bytes are a flat run of headers; for example 6 bytes with bitmap 12 give three
        // 2-byte headers.
        if ((bytes.length % headerLength) != 0) {
            throw new RuntimeException("length");
        }
        this.headerList = new ArrayList<>();
        for (int i = 0; i < bytes.length / headerLength; ++i) {
            // Copies each slice, so later changes to the argument array do not reach the stored
            // headers.
            headerList.add(Arrays.copyOfRange(bytes, i * headerLength, (i + 1) * headerLength));
        }
    }

    public CommandHeaderDescription(BerTag tag, byte[] array, int start, int length) {
        super(tag);
        int tagValue = tag.getValue();
        // The tag is taken from the encoding rather than fixed, so its low nibble defines the
        // header layout and it must lie in '80' to '8F'.
        if (tagValue < 0x80 || tagValue > 0x8F) {
            throw new RuntimeException("tag");
        }
        int headerLength = countBits(tagValue & 0x0F);
        if ((length % headerLength) != 0) {
            throw new RuntimeException("length");
        }
        headerList = new ArrayList<>();
        // Splits the value into headers of equal length; the modulo check above guarantees that no
        // partial header remains.
        for (int pos = start; pos < start + length; pos += headerLength) {
            headerList.add(Arrays.copyOfRange(array, pos, pos + headerLength));
        }
    }

    /**
     * Shortcut constructor for a {@code CommandHeaderDescription} object
     * referencing only the CLA byte.
     * @param values List of values for the CLA byte in the headers.
     * @return A {@code CommandHeaderDescription} object referencing only the
     * CLA byte.
     */
    public static CommandHeaderDescription singleCla(int... values) {
        // CLA alone is bitmap 8, so the tag is '88' and every header has one byte.
        return new CommandHeaderDescription(CLA, makeOneByteHeaderList(values));
    }

    /**
     * Shortcut constructor for a {@code CommandHeaderDescription} object
     * referencing only the INS byte.
     * @param values List of values for the INS byte in the headers.
     * @return A {@code CommandHeaderDescription} object referencing only the
     * INS byte.
     */
    public static CommandHeaderDescription singleIns(int... values) {
        // INS alone is bitmap 4, so the tag is '84'.
        return new CommandHeaderDescription(INS, makeOneByteHeaderList(values));
    }

    @Override
    public int getBerValue(byte[] data, int offset) {
        for (byte[] header : headerList) {
            System.arraycopy(header, 0, data, offset, header.length);
            offset += header.length;
        }
        return offset;
    }

    @Override
    public int getBerValueLength() {
        // Relies on all headers having the same length, as the constructors enforce; it reads the
        // first header to get that length.
        return headerList.get(0).length * headerList.size();
    }
}
