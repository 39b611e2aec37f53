/*
 * Wraps a list or array of data elements as a constructed sequence tagged 0xA0, or decodes one
 * from a buffer slice. The element types are not checked here.
 */
package com.dramevik.mdw.icc.iso7816.type.fcp;

import com.dramevik.mdw.icc.asn1.type.DataElement;
import com.dramevik.mdw.icc.asn1.type.ImplicitConstructedSequence;
import com.dramevik.mdw.icc.asn1.type.Tag;

import java.util.List;

public class DoSecurityAttributeTemplate extends ImplicitConstructedSequence {

    private static Tag TAG = new Tag(0xa0);

    public DoSecurityAttributeTemplate(List<DataElement> elements) {
        super(TAG, elements);
    }

    public DoSecurityAttributeTemplate(byte[] buffer, int offset, int length) {
        super(TAG, buffer, offset, length);
    }

    public DoSecurityAttributeTemplate(DataElement[] elements) {
        super(TAG, elements);
    }
}
