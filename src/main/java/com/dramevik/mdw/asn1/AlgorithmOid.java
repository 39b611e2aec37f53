/*
 * Object identifier type whose BER coding comes entirely from its base class.
 */
package com.dramevik.mdw.asn1;

import org.openmuc.mdw.jasn1.ber.types.BerObjectIdentifier;

public final class AlgorithmOid extends BerObjectIdentifier {
}
