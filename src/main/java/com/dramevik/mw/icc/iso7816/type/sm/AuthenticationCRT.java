/*
 * Models the authentication control reference template, whose plain and ciphered tags come from
 * CrtTag.AT. An instance is built from explicit children, from raw bytes under a caller-chosen
 * tag, or from ten optional slots. ControlReferenceTemplate.makeList flattens those slots in a
 * fixed order and skips nulls. The static factory lists the child classes this template
 * recognises, keyed by each class's own TAG, and getElementFactory returns it. newDiversifier and
 * getDerivationData treat the Challenge child as derivation data.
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
import com.dramevik.mw.icc.iso7816.type.sm.crt.IndirectReference;
import com.dramevik.mw.icc.iso7816.type.sm.crt.KeyUsageTemplate;
import com.dramevik.mw.icc.iso7816.type.sm.crt.UsageQualifier;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AuthenticationCRT extends ControlReferenceTemplate {

	public static final BerTag TAG 	= CrtTag.AT.getTag();
	public static final BerTag TAG_CC 	= CrtTag.AT.getTagCc();

	/**
	 * Filled in by the static block below during class initialisation.
	 */
	public static DataElementFactory elementFactory = null;
	
	static {
		// Unlike ConfidentialityCRT's map, this one has no entries for IcvNull, IcvChain,
		// IcvCounter or IfdRandom, although the ten-slot constructor still accepts the three ICV
		// elements.
		Map<BerTag, Class<? extends DataElement>> map = new HashMap<BerTag, Class<? extends DataElement>>();
		map.put(CryptographicMechanismReference.TAG,		CryptographicMechanismReference.class);
		map.put(FileReference.TAG,							FileReference.class);
		map.put(DfName.TAG,									DfName.class);
		map.put(DirectReference.TAG,						DirectReference.class);
		map.put(IndirectReference.TAG,						IndirectReference.class);
		map.put(KeyUsageTemplate.TAG,						KeyUsageTemplate.class);
		map.put(Challenge.TAG,						Challenge.class);
		map.put(UsageQualifier.TAG,							UsageQualifier.class);
		elementFactory = new MapDataElementFactory(map);
	}

	/**
	 * Template whose only child is the given Challenge.
	 */
	public AuthenticationCRT(Challenge derivationData) {
		super(CrtTag.AT, derivationData);
	}

	public AuthenticationCRT(DataElement ... elements) {
		super(CrtTag.AT, elements);
	}
	
	/**
	 * The tag is passed through unchanged, so a caller can decode under TAG or TAG_CC.
	 */
	public AuthenticationCRT(BerTag tag, byte[] byteArray, int offset, int length) {
		super(tag, byteArray, offset, length);
	}

	/**
	 * Null slots are dropped, and the survivors appear in makeList's fixed order, not in argument
	 * order.
	 */
	public AuthenticationCRT(CryptographicMechanismReference cryptographicMechanismReference,
			FileReference fileReference, DfName dfName, List<DataElement> referenceList,
			KeyUsageTemplate keyUsageTemplate, Challenge derivationData, UsageQualifier usageQualifier,
			IcvNull icvNull, IcvChain icvChain, IcvCounter icvCounter) {
		super(CrtTag.AT, cryptographicMechanismReference, fileReference, dfName, referenceList, keyUsageTemplate,
				derivationData, usageQualifier, icvNull, icvChain, icvCounter);
	}

	/**
	 * For example, newDiversifier(d) yields an AT template with one Challenge child that wraps d.
	 */
	public static AuthenticationCRT newDiversifier(byte[] diversifier) {
		return new AuthenticationCRT(new Challenge(diversifier));
	}

	/**
	 * Uses the same Challenge lookup as getChallenge.
	 */
	public Challenge getDerivationData() {
		return this.getChallenge();
	}
	
	@Override
	public DataElementFactory getElementFactory() {
		return elementFactory;
	}

}
