package com.dramevik.mw.icc.iso7816.type.sm;

import com.dramevik.mw.icc.asn1.type.BerTag;
import com.dramevik.mw.icc.asn1.type.DataElement;
import com.dramevik.mw.icc.asn1.type.ImplicitConstructedSequence;

import java.util.List;

/**
 * PlainBerTlv ::= SEQUENCE OF DataElement\(BerTlv)
 */
public class PlainBerTlv extends ImplicitConstructedSequence {

    /**
     * Tag 178 is 0xB2, plain value encoded in BER-TLV but not including SM data objects.
     */
    public static final BerTag TAG = new BerTag(178);

    public static final BerTag TAG_CC = new BerTag(179);


    /**
     * Create instance.
     *
     * @param tag tag of the constructed sequence
     * @param value value of the data elements
     * @param offset offset to read first byte from
     * @param length length in byte of the elements
     */
    public PlainBerTlv(BerTag tag, byte[] value, int offset, int length) {
        super(tag, value, offset, length);
    }

    /**
     * Create instance.
     *
     * @param elements list of data element
     */
    public PlainBerTlv(List<DataElement> elements) {
        super(TAG, elements);
    }

    /**
     * Create instance.
     *
     * @param cc {@code true} if tag should match Command Chaining, {@code false} otherwise
     * @param elements list of data element
     */
    public PlainBerTlv(boolean cc, List<DataElement> elements) {
        // cc selects TAG_CC (179) instead of TAG (178). The elements are kept in the order given.
        super(cc ? TAG_CC : TAG, elements);
    }
}
