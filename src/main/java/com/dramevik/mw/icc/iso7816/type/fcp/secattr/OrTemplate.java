/*
 * OR combinator of security conditions, tag 0xA0. CombinatorTemplate supplies the allowed child
 * tags, and each constructor just fixes the tag.
 */
package com.dramevik.mw.icc.iso7816.type.fcp.secattr;

import com.dramevik.mw.icc.asn1.type.BerTag;
import com.dramevik.mw.icc.asn1.type.DataElement;

import java.util.List;

/**
 * The OR template of a Security Condition (behaviour control).
 */
public class OrTemplate extends CombinatorTemplate {
    /**
     * Equals the 0xA0 key that CombinatorTemplate maps to this class.
     */
    public static final BerTag TAG = new BerTag(0xA0);

    public OrTemplate(List<DataElement> elements) {
        super(TAG, elements);
    }

    public OrTemplate(byte[] array, int offset, int length) {
        super(TAG, array, offset, length);
    }

    public OrTemplate(DataElement... elements) {
        super(TAG, elements);
    }

}
