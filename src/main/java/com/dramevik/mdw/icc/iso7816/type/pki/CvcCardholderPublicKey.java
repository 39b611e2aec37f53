/*
 * Represents the cardholder public key template under tag 5F49. It is built either from a
 * PublicModulus and PublicExponent pair or from a single EccPublicKey. When decoding,
 * getElementFactory gives the parent Template a shared decoder that maps child tags 81, 82 and 86
 * to those three classes. The public tag constant is also what the certificate template's
 * getCardholderPublicKey looks up.
 */
package com.dramevik.mdw.icc.iso7816.type.pki;

import com.dramevik.mdw.icc.asn1.type.DataElement;
import com.dramevik.mdw.icc.asn1.type.ElementDecoder;
import com.dramevik.mdw.icc.asn1.type.MapElementDecoder;
import com.dramevik.mdw.icc.asn1.type.Tag;
import com.dramevik.mdw.icc.iso7816.type.EccPublicKey;
import com.dramevik.mdw.icc.iso7816.type.PublicExponent;
import com.dramevik.mdw.icc.iso7816.type.PublicModulus;
import com.dramevik.mdw.icc.iso7816.type.Template;

import java.util.HashMap;
import java.util.Map;

/**
 * 7816-4 <br>
 * Cardholder Public Key
 */
public class CvcCardholderPublicKey extends Template
{
	// Template Tag '5F 49'
	public static final Tag tag = new Tag(0x5F49);

	/**
	 * Set once in the static block and shared by every instance, because the mapping from child
	 * tag to class never varies.
	 */
	private static ElementDecoder elementTemplate;

	static
	{
		Map<Tag, Class<? extends DataElement>> elementMap = new HashMap<Tag, Class<? extends DataElement>>();

		elementMap.put(new Tag(0x81), PublicModulus.class);
		elementMap.put(new Tag(0x82), PublicExponent.class);
		elementMap.put(new Tag(0x86), EccPublicKey.class);

		// Create shared elementTemplate
		elementTemplate =  new MapElementDecoder(elementMap);
	}

	/*********************************************************************************************
	 * Constructors
	 ********************************************************************************************/
	public CvcCardholderPublicKey(EccPublicKey eccPublicKey)
	{
		// Only the ECC key becomes a child, so an instance built this way has no modulus or
		// exponent children.
		super(tag, eccPublicKey);
	}

	public CvcCardholderPublicKey(PublicModulus publicModulus, PublicExponent publicExponent)
	{
		super(tag, publicModulus, publicExponent);
	}

	public CvcCardholderPublicKey(byte [] data)
	{
		// Decodes the whole array as the template value, the same as the four-argument form with
		// offset 0 and data.length. A null array throws NullPointerException at data.length.
		super(tag, data, 0, data.length);
	}

	public CvcCardholderPublicKey(byte [] data, int offset, int length)
	{
		super(tag, data, offset, length);
	}

	/*********************************************************************************************
	 * Getters
	 ********************************************************************************************/
	@Override
	protected final ElementDecoder getElementFactory()
	{
		return elementTemplate;
	}
}
