/*
 * Always-satisfied security condition, encoded as tag 0x90 with an empty value.
 */
package com.dramevik.mw.icc.iso7816.type.fcp.secattr;

import com.dramevik.mw.icc.asn1.type.BerTag;
import com.dramevik.mw.icc.asn1.type.ImplicitNull;

/**
 * The SC{@code Always} data object.
 */
public class SecurityConditionAlways extends ImplicitNull {
    public static final BerTag TAG = new BerTag(0x90);

    public SecurityConditionAlways () {
        super(TAG);
    }

    /**
     * Decoding accepts only an empty value; array and start are ignored because nothing is read.
     */
    public SecurityConditionAlways(byte[] array, int start, int length) {
        super(TAG);
        if (length != 0) {
            throw new RuntimeException("length");
        }
    }
}
