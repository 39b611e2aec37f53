/*
 * Models the certificate template under tag 7F21, which groups an issuer identification number, a
 * cardholder public key and, in the four-part form, a cardholder name and a static internal
 * authentication element. A static factory maps the child tags 42, 5F20, 5F49 and 5F37 to their
 * element classes, and the getElementFactory override returns it. Each getter finds one child by
 * its tag and writes that child's value into a caller's buffer.
 */
package com.dramevik.mw.icc.iso7816.type.pki;

import com.dramevik.mw.icc.asn1.type.BerTag;
import com.dramevik.mw.icc.asn1.type.DataElement;
import com.dramevik.mw.icc.asn1.type.DataElementFactory;
import com.dramevik.mw.icc.asn1.type.MapDataElementFactory;
import com.dramevik.mw.icc.iso7816.type.CardHolderName;
import com.dramevik.mw.icc.iso7816.type.Template;

import java.util.HashMap;
import java.util.Map;

public class CvcCardholderCertificateTemplate extends Template {

	public static final BerTag TAG						= new BerTag(0x7F21); 
	/**
	 * Set by the static block below, which runs during class initialisation and so before any
	 * instance exists.
	 */
	public static DataElementFactory elementFactory = null;
	
	static {
		Map<BerTag, Class<? extends DataElement>> map = new HashMap<BerTag, Class<? extends DataElement>>();
		
		map.put(new BerTag(0x42) , CvcIssuerIdentificationNumber.class);
		map.put(new BerTag(0x5F20) , CvcCardholderName.class);
		map.put(new BerTag(0x5F49) , CvcCardholderPublicKey.class);
		map.put(new BerTag(0x5F37) , CvcStaticInternalAuthentication.class);
		
		elementFactory = new MapDataElementFactory(map);
	}

	
	/**
	 * Short form with no cardholder name and no 5F37 element, so getCardholderName and
	 * getDigitalSignature have no child to find.
	 */
	public CvcCardholderCertificateTemplate(CvcIssuerIdentificationNumber identificationNumber, CvcCardholderPublicKey publicKey) {
		super(TAG, identificationNumber, publicKey);
	}

	public CvcCardholderCertificateTemplate(CvcCardholderName cardholderName, CvcIssuerIdentificationNumber identificationNumber, CvcCardholderPublicKey publicKey, CvcStaticInternalAuthentication staticInternalAuthentication) {
		super(TAG, cardholderName, identificationNumber, publicKey, staticInternalAuthentication);
	}

	/**
	 * Writes the child's value bytes into bs from offset i and returns getBerValue's result. For
	 * CommandHeader, shown in this document, that result is the offset just past the written
	 * bytes.
	 */
	public int getCardholderName(byte[] bs, int i) {
		return getOptionalElement(CardHolderName.TAG).getBerValue(bs, i);
	}

	public int getIdentificationNumber(byte[] bs, int i) {
		return getOptionalElement(CvcIssuerIdentificationNumber.TAG).getBerValue(bs, i);
	}
	
	public int getCardholderPublicKey(byte[] bs, int i) {
		return getOptionalElement(CvcCardholderPublicKey.TAG).getBerValue(bs, i);
	}
	
	/**
	 * Reads the 5F37 child, a CvcStaticInternalAuthentication.
	 */
	public int getDigitalSignature(byte[] bs, int i) {
		return getOptionalElement(CvcStaticInternalAuthentication.TAG).getBerValue(bs, i);
	}

	@Override
	public DataElementFactory getElementFactory() {
		return elementFactory;
	}
}
