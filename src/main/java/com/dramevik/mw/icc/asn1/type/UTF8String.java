package com.dramevik.mw.icc.asn1.type;

import java.io.UnsupportedEncodingException;

public class UTF8String extends ImplicitUTF8String {

    public static final BerTag TAG = new BerTag(12);

    public UTF8String(byte[] ba) throws UnsupportedEncodingException {
        // Bytes that break the UTF-8 structure fall back to ISO 8859-1, which maps every byte, so
        // this decoding never rejects the input.
        super(TAG, isUTF8(ba) ? new String(ba, "UTF-8") : new String(ba, "ISO8859_1"));
    }

    public UTF8String(byte[] b, int offset, int length) {
        super(TAG, b, offset, length);
    }

    /**
     * Check if this is a UTF-8 conform String.
     * 
     * @param ba
     *            The byte array holding the data
     * @return true if it does match the rules for UTF-8 conformance
     */
    public static final boolean isUTF8(final byte[] ba) {
        int d = 0;

        // Walks one encoded character at a time; c is the total byte count taken from the lead
        // byte.
        while (d < ba.length) {
            int c = 1; // default for single byte

            if ((ba[d] & 0x80) != 0) {

                if ((ba[d] & 0xe0) == 0xc0)
                    c = 2;
                else if ((ba[d] & 0xf0) == 0xe0)
                    c = 3;
                else if ((ba[d] & 0xf8) == 0xf0)
                    c = 4;
                else if ((ba[d] & 0xfc) == 0xf8)
                    c = 5;
                else if ((ba[d] & 0xfe) == 0xfc)
                    c = 6;
                else
                    return false; // break in case of wrong msb pattern
            }

            // now check the following bytes
            while (--c > 0) {
                // Every continuation byte must match 10xxxxxx; a sequence cut off at the end of
                // the array fails.
                if (++d >= ba.length)
                    return false; // sequence is truncated
                else if ((ba[d] & 0xc0) != 0x80)
                    return false;
            }
            ++d;
        }
        return true;
    }

}
