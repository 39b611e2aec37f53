/*
 * Pairs a BER tag with a BER length so the two can be written back to back as a header without any
 * value.
 */
package com.dramevik.mw.icc.iso7816.type;

import com.dramevik.mw.icc.asn1.type.BerLength;
import com.dramevik.mw.icc.asn1.type.BerTag;

public class HeaderSpec {

    public BerTag tag;
    public BerLength length;

    public HeaderSpec(BerTag berTag, BerLength berLength) {
        tag = berTag;
        length = berLength;
    }

    public int getBerLength() {
        return tag.getLength() + length.getLength();
    }

    /**
     * The tag write returns the offset just after the tag, and the length bytes start there.
     */
    public int getBerValue(byte[] buffer, int offset) {
        int headerStart = tag.getBytes(buffer, offset);

        return length.getBytes(buffer, headerStart);
    }

    public BerLength getLength() {
        return length;
    }

    public BerTag getTag() {
        return tag;
    }
}
