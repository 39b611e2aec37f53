/*
 * Holds a one-byte value tagged 0x8E that must lie between 0 and 7. Both constructors let the
 * superclass store the value first and then throw a RuntimeException for anything outside that
 * range.
 */
package com.dramevik.mdw.icc.iso7816.type.fcp;

import com.dramevik.mdw.icc.asn1.type.ImplicitByte;
import com.dramevik.mdw.icc.asn1.type.Tag;

public class ChannelSecurityAttribute extends ImplicitByte {

    private static Tag TAG = new Tag(0x8e);

    public ChannelSecurityAttribute(int number) {
        super(TAG, number);

        if (number < 0 || number > 7) {
            throw new RuntimeException("range");
        }
    }

    public ChannelSecurityAttribute(byte[] buffer, int offset, int length) {
        super(TAG, buffer, offset, length);

        int value = getValue();

        if (value < 0 || value > 7) {
            throw new RuntimeException("range");
        }
    }
}
