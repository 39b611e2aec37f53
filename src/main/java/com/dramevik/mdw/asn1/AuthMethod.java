/*
 * BER bit string type; all coding behaviour comes from its base class.
 */
package com.dramevik.mdw.asn1;

import org.openmuc.mdw.jasn1.ber.types.BerBitString;

public final class AuthMethod extends BerBitString {
}
