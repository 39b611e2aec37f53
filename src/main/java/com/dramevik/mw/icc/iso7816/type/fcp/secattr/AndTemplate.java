/*
 * AND combinator of security conditions, tag 0xAF. CombinatorTemplate supplies the allowed child
 * tags, and each constructor just fixes the tag.
 */
package com.dramevik.mw.icc.iso7816.type.fcp.secattr;

import com.dramevik.mw.icc.asn1.type.BerTag;
import com.dramevik.mw.icc.asn1.type.DataElement;

import java.util.List;

/**
 * The AND template of a Security Condition (behaviour control).
 */
public class AndTemplate extends CombinatorTemplate {
    /**
     * Equals the 0xAF key that CombinatorTemplate maps to this class.
     */
    public static final BerTag TAG = new BerTag(0xAF);

    public AndTemplate(List<DataElement> elements) {
        super(TAG, elements);
    }

    public AndTemplate(byte[] array, int offset, int length) {
        super(TAG, array, offset, length);
    }

    public AndTemplate(DataElement... elements) {
        super(TAG, elements);
    }

}
