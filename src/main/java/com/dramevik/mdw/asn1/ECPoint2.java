package com.dramevik.mdw.asn1;

import org.openmuc.mdw.jasn1.ber.types.BerOctetString;

/**
 * An OCTET STRING with no extra behaviour, sharing its tag and encoding.
 */
public final class ECPoint2 extends BerOctetString {

    public ECPoint2() {
    }

    public ECPoint2(byte[] newVal) {
        super(newVal);
    }

}
