package app.asn1.model;

import org.openmuc.jasn1.ber.types.BerInteger;

/**
 * A plain BerInteger under its own name.
 */
public class AlgorithmReference extends BerInteger
{

}
