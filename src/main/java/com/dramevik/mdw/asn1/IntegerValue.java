/*
 * Names an ASN.1 INTEGER type that reuses BerInteger's BER encoding and decoding unchanged.
 */
package com.dramevik.mdw.asn1;

import org.openmuc.mdw.jasn1.ber.types.BerInteger;

public final class IntegerValue extends BerInteger {}
