/*
 * Gives a BER BIT STRING its own named type with no added behaviour.
 */
package com.dramevik.mdw.asn1;

import org.openmuc.mdw.jasn1.ber.types.BerBitString;

public final class BitStringValue extends BerBitString {

}
