/*
 * NOT combinator of security conditions, tag 0xA7. CombinatorTemplate supplies the allowed child
 * tags, and each constructor just fixes the tag.
 */
package com.dramevik.mw.icc.iso7816.type.fcp.secattr;

import com.dramevik.mw.icc.asn1.type.BerTag;
import com.dramevik.mw.icc.asn1.type.DataElement;

import java.util.List;

/**
 * The NOT template of a Security Condition (behaviour control).
 */
public class NotTemplate extends CombinatorTemplate {
    /**
     * Equals the 0xA7 key that CombinatorTemplate maps to this class.
     */
    public static final BerTag TAG = new BerTag(0xA7);

    public NotTemplate(List<DataElement> elements) {
        super(TAG, elements);
    }

    public NotTemplate(byte[] array, int offset, int length) {
        super(TAG, array, offset, length);
    }

    public NotTemplate(DataElement... elements) {
        super(TAG, elements);
    }

}
