package com.dramevik.mdw.icc.iso7816.type.pki;

import com.dramevik.mdw.icc.asn1.type.DataElement;
import com.dramevik.mdw.icc.asn1.type.ElementDecoder;
import com.dramevik.mdw.icc.asn1.type.MapElementDecoder;
import com.dramevik.mdw.icc.asn1.type.Tag;
import com.dramevik.mdw.icc.iso7816.type.Template;

import java.util.HashMap;
import java.util.Map;

/**
 * 7816-4 <br>
 * Content of a Cardholder Certificate
 */

public class CvcCardholderCertificateTemplate extends Template
{
	// Template tag '7F21'
	private static Tag certificateTag = new Tag(0x7f21);

	/**
	 * Decoder shared by every instance; it maps each child tag found inside a '7F21' template to
	 * the class used to decode it.
	 */
	private static ElementDecoder elementTemplate;

	static
	{
		// Tags not listed here are not given a class by this map, so only these four children are
		// recognised when reading.
		Map<Tag, Class<? extends DataElement>> elementMap = new HashMap<Tag, Class<? extends DataElement>>();

		elementMap.put(new Tag(0x42), CvcIssuerIdentificationNumber.class);
		elementMap.put(new Tag(0x5f20), CvcCardholderName.class);
		elementMap.put(new Tag(0x5f49), CvcCardholderPublicKey.class);
		elementMap.put(new Tag(0x5f37), CvcStaticInternalAuthentication.class);

		elementTemplate =  new MapElementDecoder(elementMap);
	}

	/*********************************************************************************************
	 * Constructors
	 ********************************************************************************************/
	public CvcCardholderCertificateTemplate(
			CvcCardholderName cardholderName,
			CvcIssuerIdentificationNumber identificationNumber,
			CvcCardholderPublicKey cardholderPublicKey,
			CvcStaticInternalAuthentication digitalSignature)
	{
		// Children are passed in this order: name, issuer number, public key, signature; the
		// encoded template keeps the order it is given.
		super(certificateTag, cardholderName, identificationNumber, cardholderPublicKey, digitalSignature);
	}

	public CvcCardholderCertificateTemplate(
			CvcIssuerIdentificationNumber identificationNumber,
			CvcCardholderPublicKey cardholderPublicKey)
	{
		// Shorter form without name or signature, so the name and signature accessors have no
		// element to read on such an instance.
		super(certificateTag, identificationNumber, cardholderPublicKey);
	}

	/*********************************************************************************************
	 * Reader
	 ********************************************************************************************/
	@Override
	protected final ElementDecoder getElementFactory()
	{
		// Returns the static decoder, so all instances read children with the same tag map.
		return elementTemplate;
	}

	/*********************************************************************************************
	 * Accessor for optional CV certificate elements
	 ********************************************************************************************/

	/**
	 * 7816-4 <br>
	 * Cardholder Name
	 *
	 * @param data Buffer into which the value is written
	 * @param offset Offset at which to start writing
	 * @return New offset
	 */
	public int getCardholderName(byte [] data, int offset)
	{
		// The name is optional; if getOptionalElement finds nothing, this call is made on whatever
		// it returns for a missing element.
		return getOptionalElement(CvcCardholderName.tag).getBerValue(data, offset);
	}

	/**
	 * 7816-4 <br>
	 * Cardholder Public Key
	 *
	 * @param data Buffer into which the value is written
	 * @param offset Offset at which to start writing
	 * @return New offset
	 */
	public int getCardholderPublicKey(byte [] data, int offset)
	{
		// Writes only the value bytes of the '5F49' child, not its tag or length, and returns the
		// offset just past them.
		return getOptionalElement(CvcCardholderPublicKey.tag).getBerValue(data, offset);
	}

	/**
	 * 7816-4 <br>
	 * Digital Signature (sometimes labeled Static Internal Authentication)
	 *
	 * @param data Buffer into which the value is written
	 * @param offset Offset at which to start writing
	 * @return New offset
	 */
	public int getDigitalSignature(byte [] data, int offset)
	{
		// Writes only the value bytes of the '5F37' child and returns the offset just past them.
		return getOptionalElement(CvcStaticInternalAuthentication.tag).getBerValue(data, offset);
	}

	/**
	 * 7816-4 <br>
	 * Identification Number (sometimes labeled Issuer Identification Number)
	 *
	 * @param data Buffer into which the value is written
	 * @param offset Offset at which to start writing
	 * @return New offset
	 */
	public int getIdentificationNumber(byte [] data, int offset)
	{
		// Writes only the value bytes of the '42' child and returns the offset just past them.
		return getOptionalElement(CvcIssuerIdentificationNumber.tag).getBerValue(data, offset);
	}
}
