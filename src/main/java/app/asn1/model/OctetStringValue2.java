/*
 * An OCTET STRING type that reuses BerOctetString's encoding and decoding unchanged.
 */
package app.asn1.model;

import org.openmuc.jasn1.ber.types.BerOctetString;

public class OctetStringValue2 extends BerOctetString {

}
