/*
 * Holds a UTCTime value as its raw text and writes that text back unchanged as the BER value.
 */
package com.dramevik.mw.icc.asn1.type;

import com.dramevik.mw.icc.util.ByteArrays;

import java.util.Arrays;

public class UtcTime extends DataElement {

    public static final BerTag TAG = new BerTag(23);

    public String date;

    public UtcTime(byte[] b, int offset, int length) {
        super(TAG);
        // Decodes the bytes with the platform default charset.
        date = new String(b, offset, length);
    }

    public UtcTime(String date) {
        super(TAG);
        this.date = date;
    }

    @Override
    public boolean equals(Object obj) {
        // Compares the stored strings exactly, so the same instant written differently is not
        // equal.
        if (obj != null && obj instanceof UtcTime)
            return date.compareTo(((UtcTime)obj).getString()) == 0;
        else
            return false;
    }

    /**
     * Writes the default-charset bytes of date and returns the offset advanced by date.length().
     */
    @Override
    public int getBerValue(byte[] b, int offset) {
        byte[] dateInByte = date.getBytes();
        ByteArrays.copy(dateInByte, 0, b, offset, dateInByte.length);
        return offset + date.length();
    }

    @Override
    public int getBerValueLength() {
        return date.length();
    }

    public String getString() {
        return date;
    }

    @Override
    public int hashCode() {
        // Hashes the array returned by the no-argument getBerValue, not the string itself.
        return Arrays.hashCode(this.getBerValue());
    }
}
