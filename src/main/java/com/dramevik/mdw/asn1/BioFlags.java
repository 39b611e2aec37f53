/*
 * A BER bit string type that adds nothing to BerBitString.
 */
package com.dramevik.mdw.asn1;

import org.openmuc.mdw.jasn1.ber.types.BerBitString;

public final class BioFlags extends BerBitString {

};
