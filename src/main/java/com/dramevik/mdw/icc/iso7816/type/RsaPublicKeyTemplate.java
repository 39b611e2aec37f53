/*
 * Models an RSA public key as a public-key template holding a modulus (tag 81) and an exponent
 * (tag 82), built from the two parts or parsed from a buffer slice.
 */
package com.dramevik.mdw.icc.iso7816.type;

import com.dramevik.mdw.icc.asn1.type.DataElement;
import com.dramevik.mdw.icc.asn1.type.ElementDecoder;
import com.dramevik.mdw.icc.asn1.type.MapElementDecoder;
import com.dramevik.mdw.icc.asn1.type.Tag;

import java.util.HashMap;
import java.util.Map;

public class RsaPublicKeyTemplate extends PublicKeyTemplate {
	private static ElementDecoder typeMap;
	static {
		// Static decoder table shared by all instances; it exists before any constructor runs,
		// which matters because Template's constructor reaches getElementFactory and rejects any
		// child tag other than 81 and 82.
		Map<Tag,Class<? extends DataElement>> map=new HashMap<>();
		map.put(new Tag(0x81),PublicModulus.class);
		map.put(new Tag(0x82),PublicExponent.class);
		typeMap=new MapElementDecoder(map);
	}

	/**
	 * Stores the modulus first, then the exponent.
	 */
	public RsaPublicKeyTemplate(PublicModulus modulus,PublicExponent exponent) {
		super(new DataElement[]{modulus,exponent});
	}

	public RsaPublicKeyTemplate(byte[] data,int offset,int length) {
		super(data,offset,length);
	}

	@Override
	protected final ElementDecoder getElementFactory() {
		return typeMap;
	}

	public PublicExponent getExponent() {
		return getMandatoryElement(PublicExponent.class);
	}

	public PublicModulus getModulus() {
		return getMandatoryElement(PublicModulus.class);
	}
}
