/*
 * A BER BIT STRING type that adds no fields or behaviour of its own.
 */
package com.dramevik.mdw.asn1;

import org.openmuc.mdw.jasn1.ber.types.BerBitString;

public final class BitStringValue4 extends BerBitString {
}
