/*
 * Reuses the library's BER bit string unchanged under a type name of this package.
 */
package com.dramevik.mdw.asn1;

import org.openmuc.mdw.jasn1.ber.types.BerBitString;

public class BitStringType extends BerBitString {

}
