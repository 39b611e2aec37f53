package com.dramevik.mdw.asn1;

import org.openmuc.mdw.jasn1.ber.types.BerBitString;

/**
 * BIT STRING of the password flags (case-sensitive, local, change-disabled, ...).
 */
public final class PwdFlags extends BerBitString {
}
