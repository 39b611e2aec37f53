/*
 * A BER INTEGER type that adds no fields or behaviour of its own.
 */
package com.dramevik.mdw.asn1;

import org.openmuc.mdw.jasn1.ber.types.BerInteger;

public final class PasswordId extends BerInteger {
}
