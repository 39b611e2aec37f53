/*
 * Groups data elements, given as a list or an array or parsed from a buffer slice, into one
 * constructed element under tag 0xa5. The constructed-sequence superclass encodes the components.
 */
package com.dramevik.mw.icc.iso7816.type.fcp;

import com.dramevik.mw.icc.asn1.type.BerTag;
import com.dramevik.mw.icc.asn1.type.DataElement;
import com.dramevik.mw.icc.asn1.type.ImplicitConstructedSequence;

import java.util.List;

public class ProprietaryTemplate extends ImplicitConstructedSequence {
    public ProprietaryTemplate(List<DataElement> components) {
        super(TAG, components);
    }

    public ProprietaryTemplate(byte[] bytes, int offset, int length) {
        super(TAG, bytes, offset, length);
    }

    public ProprietaryTemplate(DataElement[] components) {
        super(TAG, components);
    }

    public static final BerTag TAG = new BerTag(0xa5);
}
