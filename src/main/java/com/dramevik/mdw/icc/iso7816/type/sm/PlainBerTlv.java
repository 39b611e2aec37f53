package com.dramevik.mdw.icc.iso7816.type.sm;

import com.dramevik.mdw.icc.asn1.type.DataElement;
import com.dramevik.mdw.icc.asn1.type.ImplicitConstructedSequence;
import com.dramevik.mdw.icc.asn1.type.Tag;

import java.util.List;

public class PlainBerTlv extends ImplicitConstructedSequence {
    /**
     * 0xB2, plain value encoded in BER-TLV but not including SM data objects.
     */
    public static final Tag tag = new Tag(0xB2);
    public static final Tag tagAlt = new Tag(0xB3);

    public PlainBerTlv(Tag tag, byte[] buf, int offset, int length) {
        super(tag, buf, offset, length);
    }

    public PlainBerTlv(List<DataElement> e) {
        super(tag, e);
    }

    /**
     * true selects tagAlt (0xB3).
     */
    public PlainBerTlv(boolean b, List<DataElement> elements) {
        super(b ? tagAlt : tag, elements);
    }
}
