/*
 * Models the template under tag 5F49 that holds a cardholder public key. The key is either a
 * modulus (81) and exponent (82) pair or a single ECC key element (86). The byte-array
 * constructors pass raw value bytes to Template under this tag. The factory that getElementFactory
 * returns maps those three child tags to their classes.
 */
package com.dramevik.mw.icc.iso7816.type.pki;

import com.dramevik.mw.icc.asn1.type.BerTag;
import com.dramevik.mw.icc.asn1.type.DataElement;
import com.dramevik.mw.icc.asn1.type.DataElementFactory;
import com.dramevik.mw.icc.asn1.type.MapDataElementFactory;
import com.dramevik.mw.icc.iso7816.type.EccPublicKey;
import com.dramevik.mw.icc.iso7816.type.PublicExponent;
import com.dramevik.mw.icc.iso7816.type.PublicModulus;
import com.dramevik.mw.icc.iso7816.type.Template;

import java.util.HashMap;
import java.util.Map;

public class CvcCardholderPublicKey extends Template {
	
	public static final BerTag TAG				= new BerTag(0x5F49); 

	public static DataElementFactory elementFactory = null;
	
	static {
		Map<BerTag, Class<? extends DataElement>> map = new HashMap<BerTag, Class<? extends DataElement>>();
		
		map.put(new BerTag(0x81) , PublicModulus.class);
		map.put(new BerTag(0x82) , PublicExponent.class);
		map.put(new BerTag(0x86) , EccPublicKey.class);
		
		elementFactory = new MapDataElementFactory(map);
	}
	
	/**
	 * Treats the whole array as the value, from offset 0 for array.length bytes; a null array
	 * throws NullPointerException here.
	 */
	public CvcCardholderPublicKey(byte[] array) {
		super(TAG, array, 0, array.length);
	}

	public CvcCardholderPublicKey(byte[] bs, int i, int length) {
		super(TAG, bs, i, length);
	}

	/**
	 * Children are kept in argument order, modulus before exponent.
	 */
	public CvcCardholderPublicKey(PublicModulus publicModulus, PublicExponent publicExponent) {
		super(TAG, publicModulus, publicExponent);
	}

	/**
	 * Single-child form for the ECC variant.
	 */
	public CvcCardholderPublicKey(EccPublicKey eccPublicKey) {
		super(TAG, eccPublicKey);
	}

	@Override
	public DataElementFactory getElementFactory() {
		return elementFactory;
	}
	

}
