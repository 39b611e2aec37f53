/*
 * Template with the two-byte tag 0x7F49, made from a value range of a buffer or from an array of
 * child elements.
 */
package com.dramevik.mw.icc.iso7816.type;

import com.dramevik.mw.icc.asn1.type.BerTag;
import com.dramevik.mw.icc.asn1.type.DataElement;

public class PublicKeyTemplate extends Template {

    public static final BerTag TAG = new BerTag(0x7F49);

    public PublicKeyTemplate(byte[] buffer, int valueOffset, int valueLength) {
        super(TAG, buffer, valueOffset, valueLength);
    }

    public PublicKeyTemplate(DataElement[] dataElements) {
        super(TAG, dataElements);
    }
}
