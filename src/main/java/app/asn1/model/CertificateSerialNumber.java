package app.asn1.model;

import org.openmuc.jasn1.ber.types.BerInteger;

/**
 * CertificateSerialNumber ::= INTEGER.
 */
public class CertificateSerialNumber extends BerInteger {

	public CertificateSerialNumber() {
	}

}
