/*
 * A BER INTEGER type that inherits all of its behaviour from BerInteger.
 */
package app.asn1.model;

import org.openmuc.jasn1.ber.types.BerInteger;

public class CounterInteger extends BerInteger {
}
