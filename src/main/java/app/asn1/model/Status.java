/*
 * Enumerated ASN.1 value whose BER handling comes entirely from BerEnum.
 */
package app.asn1.model;

import org.openmuc.jasn1.ber.types.BerEnum;

public class Status extends BerEnum  {

}
