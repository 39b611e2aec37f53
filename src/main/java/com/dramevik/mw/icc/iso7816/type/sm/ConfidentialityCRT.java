/*
 * Models the confidentiality control reference template, whose plain and ciphered tags come from
 * CrtTag.CT. Construction mirrors AuthenticationCRT: explicit children, raw bytes under a
 * caller-chosen tag, or ten optional slots flattened by makeList. Its static factory recognises a
 * wider set of children, including the three ICV elements and IfdRandom, and getElementFactory
 * returns it. Extra getters name the indirect reference as reference data for session key
 * computation and the direct reference as the secret key reference.
 */
package com.dramevik.mw.icc.iso7816.type.sm;

import com.dramevik.mw.icc.asn1.type.BerTag;
import com.dramevik.mw.icc.asn1.type.DataElement;
import com.dramevik.mw.icc.asn1.type.DataElementFactory;
import com.dramevik.mw.icc.asn1.type.MapDataElementFactory;
import com.dramevik.mw.icc.iso7816.type.sm.crt.Challenge;
import com.dramevik.mw.icc.iso7816.type.sm.crt.CryptographicMechanismReference;
import com.dramevik.mw.icc.iso7816.type.sm.crt.DfName;
import com.dramevik.mw.icc.iso7816.type.sm.crt.DirectReference;
import com.dramevik.mw.icc.iso7816.type.sm.crt.FileReference;
import com.dramevik.mw.icc.iso7816.type.sm.crt.IcvChain;
import com.dramevik.mw.icc.iso7816.type.sm.crt.IcvCounter;
import com.dramevik.mw.icc.iso7816.type.sm.crt.IcvNull;
import com.dramevik.mw.icc.iso7816.type.sm.crt.IfdRandom;
import com.dramevik.mw.icc.iso7816.type.sm.crt.IndirectReference;
import com.dramevik.mw.icc.iso7816.type.sm.crt.KeyUsageTemplate;
import com.dramevik.mw.icc.iso7816.type.sm.crt.UsageQualifier;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConfidentialityCRT extends ControlReferenceTemplate {

	public static final BerTag TAG 	= CrtTag.CT.getTag();
	public static final BerTag TAG_CC 	= CrtTag.CT.getTagCc();

	/**
	 * Holds null until the static block below runs during class initialisation.
	 */
	public static DataElementFactory elementFactory;
	
	static {
		Map<BerTag, Class<? extends DataElement>> map = new HashMap<BerTag, Class<? extends DataElement>>();
		map.put(CryptographicMechanismReference.TAG,		CryptographicMechanismReference.class);
		map.put(FileReference.TAG,							FileReference.class);
		map.put(DfName.TAG,									DfName.class);
		map.put(DirectReference.TAG,						DirectReference.class);
		map.put(IndirectReference.TAG,						IndirectReference.class);
		map.put(KeyUsageTemplate.TAG,						KeyUsageTemplate.class);
		map.put(IcvNull.TAG,								IcvNull.class);
		map.put(IcvChain.TAG,								IcvChain.class);
		map.put(IcvCounter.TAG,								IcvCounter.class);
		map.put(Challenge.TAG,						Challenge.class);
		// IfdRandom has no slot in the ten-slot constructor; a template that includes it must be
		// built through the varargs constructor.
		map.put(IfdRandom.TAG,								IfdRandom.class);
		map.put(UsageQualifier.TAG,							UsageQualifier.class);
		elementFactory = new MapDataElementFactory(map);
	}
	
	public ConfidentialityCRT(DataElement ... elements) {
		super(CrtTag.CT, elements);
	}
	
	public ConfidentialityCRT(BerTag tag, byte[] byteArray, int offset, int length) {
		super(tag, byteArray, offset, length);
	}

	public ConfidentialityCRT(CryptographicMechanismReference cryptographicMechanismReference,
			FileReference fileReference, DfName dfName, List<DataElement> referenceList,
			KeyUsageTemplate keyUsageTemplate, Challenge derivationData, UsageQualifier usageQualifier,
			IcvNull icvNull, IcvChain icvChain, IcvCounter icvCounter) {
		super(CrtTag.CT, cryptographicMechanismReference, fileReference, dfName, referenceList, keyUsageTemplate,
				derivationData, usageQualifier, icvNull, icvChain, icvCounter);
	}

	/**
	 * Returns one IndirectReference, although a template may carry several;
	 * getIndirectReferenceList returns all of them.
	 */
	public IndirectReference getReferenceDataForSessionKeyComputation() {
		return getOptionalElement(IndirectReference.class);
	}

	/**
	 * Returns one DirectReference, although a template may carry several; getDirectReferenceList
	 * returns all of them.
	 */
	public DirectReference getSecretKeyReference() {
		return getOptionalElement(DirectReference.class);
	}
	
	/**
	 * Uses the same lookup as the inherited getUsageQualifier.
	 */
	@Override
	public UsageQualifier getUsageQualifier() {
		return getOptionalElement(UsageQualifier.class);
	}

	@Override
	public DataElementFactory getElementFactory() {
		return elementFactory;
	}

}
