/*
 * Another named BER INTEGER type that inherits all encoding and decoding unchanged.
 */
package com.dramevik.mdw.asn1;

import org.openmuc.mdw.jasn1.ber.types.BerInteger;

public final class RawReference extends BerInteger {
}
