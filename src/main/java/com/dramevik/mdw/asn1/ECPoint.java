/*
 * Carries raw bytes as a plain BER OCTET STRING, inheriting tag, decoding and encoding from
 * BerOctetString unchanged.
 */
package com.dramevik.mdw.asn1;

import org.openmuc.mdw.jasn1.ber.types.BerOctetString;

/**
 * An OCTET STRING with no extra behaviour, sharing its tag and encoding.
 */
public final class ECPoint extends BerOctetString {

    public ECPoint() {
    }

    public ECPoint(byte[] newVal) {
        super(newVal);
    }

}
