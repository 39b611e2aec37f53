package com.dramevik.mdw.icc.iso7816.type.sm;

import com.dramevik.mdw.icc.asn1.type.DataElement;
import com.dramevik.mdw.icc.asn1.type.ElementDecoder;
import com.dramevik.mdw.icc.asn1.type.MapElementDecoder;
import com.dramevik.mdw.icc.asn1.type.Tag;
import com.dramevik.mdw.icc.iso7816.type.Template;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 7816-4
 * Section 8.1.2 Security template Mechanism
 * <p>
 * Control reference templates (CRT) are a set of templates for configuring Security Environment (SE).
 *
 * There are 6 CRTs templates.
 *
 * AT 	- Used to verify an authentication (such as INTERNAL AUTHENTICATE)
 * CT	- Used to specify mechanism associated with a confidentiality operation (such as MANAGE SECURITY ENVIRONMENT).
 * CCT	- Used to specify mechanism associated with a cryptographic checksum (such as MANAGE SECURITY ENVIRONMENT)
 * DST	- Used to specify mechanism associated with a digital signature (such as PERFORM SECURITY OPERATION).
 * HT   - Used to specify mechanism associated with a Hash operation (such as PERFORM SECURITY OPERATION).
 * KAT	- Used to specify mechanism associated with a key agreement (such as MANAGE SECURITY ENVIRONMENT).
 */
public abstract class ControlReferenceTemplate extends Template
{
	/*********************************************************************************************
	 * Static things
	 ********************************************************************************************/

	// First create our map values (Template ID, classObject>
	private static ElementDecoder elementTemplate;

	/**
	 * Maps each template-kind tag to its subclass; fromTagAndData relies on this. Alternate tags
	 * are not registered.
	 */
	static
	{
		Map<Tag, Class<? extends DataElement>> elementMap = new HashMap<Tag, Class<? extends DataElement>>();

		elementMap.put(ControlTemplateTag.AT.getTag(),  AuthenticationCRT.class);
		elementMap.put(ControlTemplateTag.CT.getTag(),  ConfidentialityCRT.class);
		elementMap.put(ControlTemplateTag.CCT.getTag(), CryptographicChecksumCRT.class);
		elementMap.put(ControlTemplateTag.DST.getTag(), DigitalSignatureCRT.class);
		elementMap.put(ControlTemplateTag.KAT.getTag(), KeyAgreementCRT.class);
		elementMap.put(ControlTemplateTag.HT.getTag(),  HashCRT.class);

		elementTemplate =  new MapElementDecoder(elementMap);
	}

	/*********************************************************************************************
	 * Constructor
	 ********************************************************************************************/
	public ControlReferenceTemplate(Tag tag, byte [] buffer, int offset, int length)
	{
		super(tag, buffer, offset, length);
	}

	/**
	 * Builds a template from typed parts; null parts are omitted, and the directReferenceList may
	 * add several elements.
	 */
	public ControlReferenceTemplate(ControlTemplateTag tag,
									CryptographicMechanismReference cryptographicMechanismReference,
									FileReference fileReference,
									DfName dfName,
									List<DataElement> directReferenceList,
									KeyUsageTemplate keyUsageTemplate,
									Challenge challenge,
									UsageQualifier usageQualifier,
							        IcvNull icvIndicator,
							        IcvChain icvChain, IcvCounter icvCounter)
	{
		super(
				tag.getTag(),
				buildElementList(
						cryptographicMechanismReference,
						fileReference,
						dfName,
						directReferenceList,
						keyUsageTemplate,
						challenge, usageQualifier,
						icvIndicator,
						icvChain,
						icvCounter));
	}

	/**
	 * Keeps the elements in the order given, with no filtering.
	 */
	public ControlReferenceTemplate(ControlTemplateTag tag, DataElement ... elementList)
	{
		super(tag.getTag(), elementList);
	}


	/**
	 * The output order is fixed: mechanism, file, DF name, direct references, key usage,
	 * challenge, qualifier, then the ICV elements. A null list adds nothing.
	 */
	private static List<DataElement> buildElementList(
			CryptographicMechanismReference cryptographicMechanismReference,
			FileReference fileReference,
			DfName dfName,
			List<DataElement> directReferenceList,
			KeyUsageTemplate keyUsageTemplate,
			Challenge challenge,
			UsageQualifier usageQualifier,
			IcvNull icvIndicator,
			IcvChain icvChain,
			IcvCounter icvCounter)
	{
		List<DataElement> elementList = new ArrayList<DataElement>();

		if (cryptographicMechanismReference != null)
		{
			elementList.add(cryptographicMechanismReference);
		}

		if (fileReference != null)
		{
			elementList.add(fileReference);
		}

		if (dfName != null)
		{
			elementList.add(dfName);
		}

		if (directReferenceList != null)
		{
			elementList.addAll(directReferenceList);
		}

		if (keyUsageTemplate != null)
		{
			elementList.add(keyUsageTemplate);
		}

		if (challenge != null)
		{
			elementList.add(challenge);
		}

		if (usageQualifier != null)
		{
			elementList.add(usageQualifier);
		}

		if (icvIndicator!= null)
		{
			elementList.add(icvIndicator);
		}

		if(icvChain != null)
		{
			elementList.add(icvChain);
		}

		if(icvCounter != null)
		{
			elementList.add(icvCounter);
		}

		return elementList;
	}

	/*********************************************************************************************
	 * Methods
	 ********************************************************************************************/

	/**
	 *
	 * @param delegateTag 2 octet tag value.
	 * @param data DE (component) data associated with the delegate
	 * @return delegate subclass corresponding to specified tag
	 */
	public static ControlReferenceTemplate fromTagAndData(int delegateTag, byte [] data)
	{
		// Reads all of data as the template content. A tag that is not in the map, such as an
		// alternate tag, does not produce a subclass from this map.
		return (ControlReferenceTemplate) elementTemplate.createElement(new Tag(delegateTag), data, 0, data.length);
	}

	public Challenge getChallenge ()
	{
		return getOptionalElement(Challenge.class);
	}


	/**
	 * Used to retrieve CryptographicMechanismReference contained in the ControlReferenceTemplate DO
	 */
	public CryptographicMechanismReference getCryptographicMechanismReference()
	{
		return super.getOptionalElement(CryptographicMechanismReference.class);
	}


	/**
	 * Returns a new list on every call, empty when there are no matches; changing it does not
	 * change the template.
	 */
	public List<DirectReference> getDirectReferenceList()
	{
	  List<DirectReference> list = new ArrayList<DirectReference>();

	  for(DataElement e: getElementList(DirectReference.class))
	  {
	    list.add((DirectReference)e);
	  }
	  return list;
	}


	/**
	 * Get the list of DO that contain only an indirect reference
	 */
	public List<IndirectReference> getIndirectReferenceList()
	{
	  List<IndirectReference> list = new ArrayList<IndirectReference>();
	  
	  // Casts each element found for the class; the order follows getElementList.
	  for(DataElement e: getElementList(IndirectReference.class))
	  {
	    list.add((IndirectReference)e);
	  }
	  return list;
	}

	public UsageQualifier getUsageQualifier ()
	{
		return getOptionalElement(UsageQualifier.class);
	}
}
