/*
 * BER ANY value whose decoding and encoding come entirely from its base class.
 */
package com.dramevik.mdw.asn1;

import org.openmuc.mdw.jasn1.ber.types.BerAny;

public final class AnyParameters extends BerAny {
}
