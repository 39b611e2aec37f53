/*
 * Header entry for a constructed tag, written as the tag followed by one 0x80 byte, so its size is
 * the tag length plus one.
 */
package com.dramevik.mw.icc.iso7816.type;

import com.dramevik.mw.icc.asn1.type.BerTag;

public class InlineExtendedHeaderSpec extends ExtendedHeaderSpec {

    public InlineExtendedHeaderSpec(BerTag berTag) {
        super(berTag);

        // Primitive tags are rejected with a bare RuntimeException.
        if (!berTag.isConstructed()) {
            throw new RuntimeException();
        }
    }

    @Override
    public int getBerBytes(byte[] buffer, int offset) {
        offset = tag.getBytes(buffer, offset);

        buffer[offset++] = (byte) 0x80;

        return offset;
    }

    @Override
    public int getBerLength() {
        return tag.getLength() + 1;
    }
}
