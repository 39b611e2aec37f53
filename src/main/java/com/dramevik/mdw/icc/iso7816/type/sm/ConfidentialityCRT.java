/*
 * Models the confidentiality control reference template (CT) of a security environment. An
 * instance is either decoded from bytes under a tag the caller chooses or assembled from elements.
 * The typed constructor goes through ControlReferenceTemplate.buildElementList, which drops null
 * arguments and keeps a fixed order. The varargs constructor takes the elements exactly as given.
 * When decoding, the shared static decoder maps each child tag to its class, and the getters then
 * fetch single children by class.
 */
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
import com.dramevik.mdw.icc.iso7816.type.sm.crt.IfdRandom;
import com.dramevik.mdw.icc.iso7816.type.sm.crt.IndirectReference;
import com.dramevik.mdw.icc.iso7816.type.sm.crt.KeyUsageTemplate;
import com.dramevik.mdw.icc.iso7816.type.sm.crt.UsageQualifier;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 7816-5
 * Data Elements in ConfidentialityCRT CRT Templates
 */
public class ConfidentialityCRT extends ControlReferenceTemplate
{
	/*********************************************************************************************
	 * Static things
	 ********************************************************************************************/
	public static final Tag tag = ControlTemplateTag.CT.getTag();
	/**
	 * Both constants come from ControlTemplateTag.CT. The tag-taking constructor accepts either
	 * one, but the element-building constructors always encode under the primary tag, because the
	 * parent calls getTag().
	 */
	public static final Tag alternateTag = ControlTemplateTag.CT.getTagAlt();

	/*********************************************************************************************
	 * Reader
	 ********************************************************************************************/
	// First create our map values (Template ID, classObject>
	private static ElementDecoder elementTemplate; // Should be the same map for all

	/**
	 * Built once per class load and shared by all instances. Unlike the AuthenticationCRT map,
	 * this one also registers IcvNull, IcvChain, IcvCounter and IfdRandom, so those children
	 * decode to their own classes inside a CT.
	 */
	static
	{
		Map<Tag, Class<? extends DataElement>> elementMap = new HashMap<Tag, Class<? extends DataElement>>();

		elementMap.put(CryptographicMechanismReference.tag,     CryptographicMechanismReference.class);
		elementMap.put(FileReference.tag, 					    FileReference.class);
		elementMap.put(DfName.tag, 							    DfName.class);
		elementMap.put(DirectReference.tag, 				    DirectReference.class);
		elementMap.put(IndirectReference.tag, 				    IndirectReference.class);
		elementMap.put(KeyUsageTemplate.tag,                    KeyUsageTemplate.class);
		elementMap.put(IcvNull.tag,                             IcvNull.class);
		elementMap.put(IcvChain.tag,                            IcvChain.class);
		elementMap.put(IcvCounter.tag,                          IcvCounter.class);
		elementMap.put(Challenge.tag,                           Challenge.class);
		elementMap.put(IfdRandom.tag,                           IfdRandom.class);
		elementMap.put(UsageQualifier.tag,                     UsageQualifier.class);

		elementTemplate =  new MapElementDecoder(elementMap);
	}

	/*********************************************************************************************
	 * Constructor
	 ********************************************************************************************/
	public ConfidentialityCRT(Tag tag, byte [] data, int offset, int length)
	{
		// One constructor serves both CT tags because the caller passes the tag in.
		super(tag, data, offset, length);
	}

	/**
	 * Null arguments are left out. The direct references are inserted as a group after dfName, and
	 * the ICV elements come last. There is no IfdRandom parameter, so a CT that needs IfdRandom
	 * has to be built with the varargs constructor.
	 */
	public ConfidentialityCRT(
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
		super(ControlTemplateTag.CT,
			  cryptographicMechanismReference,
			  fileReference,
			  dfName,
			  directReferenceList,
			  keyUsageTemplate,
			  challenge,
			  usageQualifier,
			  icvIndicator,
			  icvChain,
			  icvCounter);
	}

	/**
	 * Elements go straight to the parent in the order given, with no filtering here.
	 */
	public ConfidentialityCRT(DataElement ... elements)
	{
		super(ControlTemplateTag.CT, elements);
	}

	/*********************************************************************************************
	 * Methods
	 ********************************************************************************************/
	@Override
	protected final ElementDecoder getElementFactory()
	{
		return elementTemplate;
	}


	public IndirectReference getReferenceDataForSessionKeyComputation()
	{
		// Finds the IndirectReference child by class through getOptionalElement. When several are
		// present, getIndirectReferenceList in the parent returns all of them.
		return super.getOptionalElement(IndirectReference.class);
	}

	public DirectReference getSecretKeyReference()
	{
		// Finds the DirectReference child by class. getDirectReferenceList in the parent collects
		// every DirectReference child when there is more than one.
		return super.getOptionalElement(DirectReference.class);
	}

	/**
	 * Does the same by-class lookup that ControlReferenceTemplate.getUsageQualifier performs.
	 */
	@Override
	public UsageQualifier getUsageQualifier()
	{
		return getOptionalElement(UsageQualifier.class);
	}
}
