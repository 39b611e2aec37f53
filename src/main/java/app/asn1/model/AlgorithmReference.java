package app.asn1.model;

import org.openmuc.jasn1.ber.types.BerInteger;

/**
 * Reference ::= INTEGER: an algorithm, key, PIN or security environment reference.
 */
public class AlgorithmReference extends BerInteger {

	public AlgorithmReference() {
	}

}
