package com.dramevik.mdw.asn1;

import org.openmuc.mdw.jasn1.ber.types.BerInteger;

/**
 * Reference INTEGER of an algorithm that the card supports (an entry of algReference).
 */
public final class AlgReference extends BerInteger {
}
