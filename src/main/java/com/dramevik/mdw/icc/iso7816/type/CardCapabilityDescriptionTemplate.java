package com.dramevik.mdw.icc.iso7816.type;

import com.dramevik.mdw.icc.asn1.type.DataElement2;
import com.dramevik.mdw.icc.asn1.type.ImplicitConstructedSequence;
import com.dramevik.mdw.icc.asn1.type.Tag;

/**
 * Tag 7F62 sequence whose children are any DataElement2 given, in the order they are given.
 */
public class CardCapabilityDescriptionTemplate
        extends ImplicitConstructedSequence {
    public static final Tag tag = new Tag(0x7F62);

    public CardCapabilityDescriptionTemplate(
            byte [] data, int dataIndex, int dataLength) {
        super(tag, data, dataIndex, dataLength);
    }

    public CardCapabilityDescriptionTemplate(DataElement2 [] sequence) {
        super(tag, sequence);
    }
}
