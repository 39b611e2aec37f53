package com.dramevik.mdw.asn1;

import org.openmuc.mdw.jasn1.ber.types.BerBitString;

/**
 * BIT STRING of the access mode of an access control rule (read, update, execute, ...).
 */
public final class SuiteParameters extends BerBitString {
}
