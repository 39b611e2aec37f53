/*
 * Constructed element fixed to tag 49. It is built on ImplicitConstructedSequence, so decoding
 * skips 0x00 and 0xFF padding bytes between children.
 */
package com.dramevik.mdw.icc.asn1.type;

import java.util.Arrays;
import java.util.List;

public class ConstructedSet extends ImplicitConstructedSequence {
    public static final Tag TAG = new Tag(49);

    public ConstructedSet(List<DataElement> elements) {
        super(TAG, elements);
    }

    public ConstructedSet(byte[] data, int offset, int length) {
        super(TAG, data, offset, length);
    }

    public ConstructedSet(DataElement[] elements) {
        super(TAG, Arrays.asList(elements));
    }
}
