/*
 * Gives a BER INTEGER its own named type with no added behaviour.
 */
package com.dramevik.mdw.asn1;

import org.openmuc.mdw.jasn1.ber.types.BerInteger;

public final class RawKeyValue extends BerInteger {
}
