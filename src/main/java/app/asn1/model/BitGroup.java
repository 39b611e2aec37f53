/*
 * Reuses BerOctetString's encoding unchanged under its own type name.
 */
package app.asn1.model;

import org.openmuc.jasn1.ber.types.BerOctetString;

public class BitGroup extends BerOctetString {
}
