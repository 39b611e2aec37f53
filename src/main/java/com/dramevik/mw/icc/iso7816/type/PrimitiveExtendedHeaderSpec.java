/*
 * Header entry for a primitive tag, written as the tag followed by an explicit BER length; both
 * constructors reject constructed tags with a bare RuntimeException.
 */
package com.dramevik.mw.icc.iso7816.type;

import com.dramevik.mw.icc.asn1.type.BerLength;
import com.dramevik.mw.icc.asn1.type.BerTag;

public class PrimitiveExtendedHeaderSpec extends ExtendedHeaderSpec {

    public BerLength length;

    public PrimitiveExtendedHeaderSpec(BerTag berTag, int valueLength) {
        super(berTag);

        if (berTag.isConstructed()) {
            throw new RuntimeException();
        }

        length = new BerLength(valueLength);
    }

    public PrimitiveExtendedHeaderSpec(BerTag berTag, BerLength berLength) {
        super(berTag);

        if (berTag.isConstructed()) {
            throw new RuntimeException();
        }

        length = berLength;
    }

    @Override
    public int getBerBytes(byte[] buffer, int offset) {
        offset = tag.getBytes(buffer, offset);

        // Writes the tag, then the length bytes at the position the tag write returned, and
        // returns the offset after both.
        return length.getBytes(buffer, offset);
    }

    @Override
    public int getBerLength() {
        // Must stay in step with getBerBytes: tag bytes plus length bytes.
        return tag.getLength() + length.getLength();
    }

}
