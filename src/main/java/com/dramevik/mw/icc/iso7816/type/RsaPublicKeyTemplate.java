/*
 * Represents an RSA public key template holding a modulus and a public exponent, built either from
 * the two parts or from BER bytes in a buffer. The static factory maps tag 0x81 to PublicModulus
 * and 0x82 to PublicExponent, and getElementFactory hands it to the superclass.
 */
package com.dramevik.mw.icc.iso7816.type;

import com.dramevik.mw.icc.asn1.type.BerTag;
import com.dramevik.mw.icc.asn1.type.DataElement;
import com.dramevik.mw.icc.asn1.type.DataElementFactory;
import com.dramevik.mw.icc.asn1.type.MapDataElementFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * Template for an RSA public key (modulus and exponent).
 * 
 */
public class RsaPublicKeyTemplate extends PublicKeyTemplate {

	/**
	 * Filled once in the static block and shared by all instances.
	 */
	public static DataElementFactory elementFactory = null;
	static {

		Map<BerTag, Class<? extends DataElement>> m = new HashMap<>();
		m.put(new BerTag(0x81), PublicModulus.class);
		m.put(new BerTag(0x82), PublicExponent.class);
		elementFactory = new MapDataElementFactory(m);
	}

	public RsaPublicKeyTemplate(PublicModulus n, PublicExponent e) {

		// The element order is modulus first, then exponent.
		super(new DataElement[] { n, e });
	}

	public RsaPublicKeyTemplate(byte[] buffer, int offset, int length) {

		super(buffer, offset, length);
	}

	@Override
	public DataElementFactory getElementFactory() {

		return elementFactory;
	}

	public PublicExponent getExponent() {

		// Looked up by class through getMandatoryElement, so the exponent is treated as required;
		// the modulus getter works the same way.
		return getMandatoryElement(PublicExponent.class);
	}

	public PublicModulus getModulus() {

		return getMandatoryElement(PublicModulus.class);
	}
}
