package com.dramevik.mdw.icc.iso7816.type.sm;

import com.dramevik.mdw.icc.asn1.type.DataElement;
import com.dramevik.mdw.icc.asn1.type.ElementDecoder;
import com.dramevik.mdw.icc.asn1.type.MapElementDecoder;
import com.dramevik.mdw.icc.asn1.type.Tag;
import com.dramevik.mdw.icc.iso7816.type.sm.crt.Challenge;
import com.dramevik.mdw.icc.iso7816.type.sm.crt.CryptographicMechanismReference;
import com.dramevik.mdw.icc.iso7816.type.sm.crt.DfName;
import com.dramevik.mdw.icc.iso7816.type.sm.crt.DirectReference;
import com.dramevik.mdw.icc.iso7816.type.sm.crt.FileReference;
import com.dramevik.mdw.icc.iso7816.type.sm.crt.IcvChain;
import com.dramevik.mdw.icc.iso7816.type.sm.crt.IcvCounter;
import com.dramevik.mdw.icc.iso7816.type.sm.crt.IcvNull;
import com.dramevik.mdw.icc.iso7816.type.sm.crt.IndirectReference;
import com.dramevik.mdw.icc.iso7816.type.sm.crt.KeyUsageTemplate;
import com.dramevik.mdw.icc.iso7816.type.sm.crt.UsageQualifier;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 7816-5
 * Data Elements in AT CRT Templates
 */
public class AuthenticationCRT extends ControlReferenceTemplate
{
	/*********************************************************************************************
	 * Static things
	 ********************************************************************************************/
	public static final Tag tag = ControlTemplateTag.AT.getTag();
	/**
	 * Second tag for the same template; the decoder map in ControlReferenceTemplate is keyed on
	 * the primary tag only.
	 */
	public static final Tag alternateTag = ControlTemplateTag.AT.getTagAlt();

	/*********************************************************************************************
	 * Reader
	 ********************************************************************************************/
	// First create our map values (Template ID, classObject>
	private static ElementDecoder elementTemplate; // Should be the same map for all

	/**
	 * Maps each child tag allowed in an AT to its class. ICV elements are not listed here, so they
	 * are not decoded from input even though the long constructor can add them.
	 */
	static
	{
		Map<Tag, Class<? extends DataElement>> elementMap = new HashMap<Tag, Class<? extends DataElement>>();

		elementMap.put(CryptographicMechanismReference.tag,     CryptographicMechanismReference.class);
		elementMap.put(FileReference.tag, 					    FileReference.class);
		elementMap.put(DfName.tag, 							    DfName.class);
		elementMap.put(DirectReference.tag,  				    DirectReference.class);
		elementMap.put(IndirectReference.tag,				    IndirectReference.class);
		elementMap.put(KeyUsageTemplate.tag,                    KeyUsageTemplate.class);
		elementMap.put(Challenge.tag,                           Challenge.class);
		// UsageQualifier is registered under its tag constant.
		elementMap.put(UsageQualifier.tag, 			 	    UsageQualifier.class);

		elementTemplate =  new MapElementDecoder(elementMap);
	}

	/*********************************************************************************************
	 * Constructor
	 ********************************************************************************************/

	/**
	 *
	 * @param tag Appropriate tag Value
	 * @param data Buffer from which to read data
	 * @param offset Offset, within buffer, at which to start reading in data
	 * @param length Expected amount of data to decode
	 */
	public AuthenticationCRT(Tag tag, byte [] data, int offset, int length)
	{
		// The caller supplies the tag, so either the primary or the alternate AT tag can be
		// decoded.
		super(tag, data, offset, length);
	}

	/**
	 *
	 * @param directReference List of additional reference elements
	 */
	public AuthenticationCRT(
			CryptographicMechanismReference cryptographicMechanismReference,
			FileReference fileReference,
			DfName dfName,
			List<DataElement> directReference,
			KeyUsageTemplate keyUsageTemplate,
			Challenge challenge,
			UsageQualifier usageQualifier,
			IcvNull icvIndicator,
			IcvChain icvChain,
			IcvCounter icvCounter)
	{
		// Null arguments are left out, and the rest keep the order fixed by buildElementList.
		super(ControlTemplateTag.AT,
			  cryptographicMechanismReference,
			  fileReference,
			  dfName,
			  directReference,
			  keyUsageTemplate,
			  challenge,
			  usageQualifier,
		      icvIndicator,
		      icvChain,
			  icvCounter);
	}

	/**
	 *
	 * @param elements Array of element to be added to template
	 */
	public AuthenticationCRT(DataElement ... elements)
	{
		// Elements are kept in the order given, and the tag is always the primary AT tag.
		super(ControlTemplateTag.AT, elements);
	}

	/**
	 * Create an AuthenticationCRT holding only the challenge used
	 * to compute a diversifier.
	 *
	 * @param PKdiv Diversifier PK
	 * @return A new AuthenticationCRT object.
	 */
	public static AuthenticationCRT newDiversifier(byte [] PKdiv)
	{
		// The result holds one Challenge child built from PKdiv.
		return new AuthenticationCRT(new Challenge(PKdiv));
	}

	/*********************************************************************************************
	 * Methods
	 ********************************************************************************************/
	@Override
	protected final ElementDecoder getElementFactory()
	{
		// Returns the AT-specific map instead of the parent's map of template kinds.
		return elementTemplate;
	}


	/**
	 * @return Challenge Data for Diversifier computation.
	 */
	public Challenge getDerivationData ()
	{
		// Alias for getChallenge; the value is whatever getOptionalElement gives when no challenge
		// is present.
		return getChallenge();
	}
}
