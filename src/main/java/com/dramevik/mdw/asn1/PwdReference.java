/*
 * Wraps a BER INTEGER for a password reference, and every new instance starts at zero.
 */
package com.dramevik.mdw.asn1;

import org.openmuc.mdw.jasn1.ber.types.BerInteger;

/**
 * Reference INTEGER of a password (the password's reference on the card, or one that a password
 * policy names).
 */
public final class PwdReference extends BerInteger {

    public PwdReference() {
        super(0);
    }
}
