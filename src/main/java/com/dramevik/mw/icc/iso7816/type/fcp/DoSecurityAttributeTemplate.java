/*
 * Groups data elements, given as a list or an array or parsed from a buffer slice, into one
 * constructed element under tag 0xa0. The constructed-sequence superclass handles the nesting and
 * encoding of the components.
 */
package com.dramevik.mw.icc.iso7816.type.fcp;

import com.dramevik.mw.icc.asn1.type.BerTag;
import com.dramevik.mw.icc.asn1.type.DataElement;
import com.dramevik.mw.icc.asn1.type.ImplicitConstructedSequence;

import java.util.List;

public class DoSecurityAttributeTemplate extends ImplicitConstructedSequence {
    public DoSecurityAttributeTemplate(List<DataElement> components) {
        super(TAG, components);
    }

    public DoSecurityAttributeTemplate(byte[] bytes, int offset, int length) {
        super(TAG, bytes, offset, length);
    }

    public DoSecurityAttributeTemplate(DataElement[] components) {
        super(TAG, components);
    }

    public static final BerTag TAG = new BerTag(0xa0);
}
