/*
 * SEQUENCE element fixed to tag 48. It is built from a list or array of children, or by parsing
 * encoded value bytes into child elements.
 */
package com.dramevik.mdw.icc.asn1.type;

import java.util.Arrays;
import java.util.List;

public class ConstructedSequence extends ImplicitConstructedSequence {
    public static final Tag TAG = new Tag(48);

    public ConstructedSequence(List<DataElement> elements) {
        super(TAG, elements);
    }

    public ConstructedSequence(byte[] data, int offset, int length) {
        super(TAG, data, offset, length);
    }

    public ConstructedSequence(DataElement[] elements) {
        super(TAG, Arrays.asList(elements));
    }
}
