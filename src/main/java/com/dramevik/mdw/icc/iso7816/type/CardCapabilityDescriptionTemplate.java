package com.dramevik.mdw.icc.iso7816.type;

import com.dramevik.mdw.icc.asn1.type.DataElement;
import com.dramevik.mdw.icc.asn1.type.ImplicitConstructedSequence;
import com.dramevik.mdw.icc.asn1.type.Tag;

/**
 * Tag 7F62 sequence whose children are any DataElement given, in the order they are given.
 */
public class CardCapabilityDescriptionTemplate
        extends ImplicitConstructedSequence {
    public static final Tag tag = new Tag(0x7F62);

    public CardCapabilityDescriptionTemplate(
            byte [] data, int dataIndex, int dataLength) {
        super(tag, data, dataIndex, dataLength);
    }

    public CardCapabilityDescriptionTemplate(DataElement [] sequence) {
        super(tag, sequence);
    }
}
