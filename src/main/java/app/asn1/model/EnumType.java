package app.asn1.model;

import org.openmuc.jasn1.ber.types.BerEnum;

/**
 * ENUMERATED subtype with no members of its own.
 */
public class EnumType extends BerEnum {

}
