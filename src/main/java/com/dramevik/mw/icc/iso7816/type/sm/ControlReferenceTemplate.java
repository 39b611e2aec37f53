/*
 * Abstract base for control reference templates, built on Template. A static factory maps the
 * plain tag of each of the six CrtTag kinds to its subclass, and fromTagAndData uses it to turn a
 * tag and value bytes into that subclass. Constructors take a CrtTag with ready-made children, raw
 * bytes with a BerTag, or ten optional slots that makeList flattens into a fixed child order. The
 * shared getters find children by class, returning either one optional element or every
 * DirectReference or IndirectReference.
 */
package com.dramevik.mw.icc.iso7816.type.sm;

import com.dramevik.mw.icc.asn1.type.BerTag;
import com.dramevik.mw.icc.asn1.type.DataElement;
import com.dramevik.mw.icc.asn1.type.DataElementFactory;
import com.dramevik.mw.icc.asn1.type.MapDataElementFactory;
import com.dramevik.mw.icc.iso7816.type.Template;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class ControlReferenceTemplate extends Template {
	
	/**
	 * Only the plain tags from getTag are registered here; the TAG_CC variants have no entry.
	 */
	public static DataElementFactory crtFactory;

	static {
		Map<BerTag, Class<? extends DataElement>> map = new HashMap<BerTag, Class<? extends DataElement>>();
		
		map.put(CrtTag.AT.getTag(), AuthenticationCRT.class);
		map.put(CrtTag.CT.getTag(), ConfidentialityCRT.class);
		map.put(CrtTag.CCT.getTag(), CryptographicChecksumCRT.class);
		map.put(CrtTag.DST.getTag(), DigitalSignatureCRT.class);
		map.put(CrtTag.KAT.getTag(), KeyAgreementCRT.class);
		map.put(CrtTag.HT.getTag(), HashCRT.class);

		crtFactory = new MapDataElementFactory(map);
	}
	
	/**
	 * The CrtTag is reduced to its plain tag; a ciphered tag can only be given through the BerTag
	 * constructor.
	 */
	public ControlReferenceTemplate(CrtTag tag, DataElement ... elements) {
		super(tag.getTag(), elements);
	}
	
	public ControlReferenceTemplate(BerTag tag, byte[] byteArray, int offset, int length) {
		super(tag, byteArray, offset, length);
	}

	public ControlReferenceTemplate(CrtTag tag, 
			CryptographicMechanismReference cryptographicMechanismReference,
			FileReference fileReference, 
			DfName dfName, 
			List<DataElement> referenceList,
			KeyUsageTemplate keyUsageTemplate, 
			Challenge derivationData, 
			UsageQualifier usageQualifier,
			IcvNull icvNull, 
			IcvChain icvChain, 
			IcvCounter icvCounter
			) {
		super(tag.getTag(), 
				makeList(cryptographicMechanismReference, fileReference, 
						dfName, referenceList, keyUsageTemplate, derivationData, 
						usageQualifier, icvNull, icvChain, icvCounter));
	}



	/**
	 * Flattens the ten slots in this order: mechanism reference, file reference, DF name, each
	 * entry of referenceList, key usage template, derivation data, usage qualifier, ICV null, ICV
	 * chain, ICV counter. Null slots are skipped. For example, giving only dfName and a list of
	 * two DirectReference objects yields [dfName, ref1, ref2].
	 */
	public static List<DataElement> makeList(CryptographicMechanismReference cryptographicMechanismReference,
			FileReference fileReference, DfName dfName, List<DataElement> referenceList,
			KeyUsageTemplate keyUsageTemplate, Challenge derivationData, UsageQualifier usageQualifier,
			IcvNull icvNull, IcvChain icvChain, IcvCounter icvCounter) {
		List<DataElement> result = new ArrayList<DataElement>();
		if (cryptographicMechanismReference != null) {
			result.add(cryptographicMechanismReference);
		}
		if (fileReference != null) {
			result.add(fileReference);
		}
		if (dfName != null) {
			result.add(dfName);
		}
		if (referenceList != null) {
			// A null list adds nothing, and an empty list adds nothing. The entries themselves are
			// added as they are, without null checks.
			result.addAll(referenceList);
		}
		if (keyUsageTemplate != null) {
			result.add(keyUsageTemplate);
		}
		if (derivationData != null) {
			result.add(derivationData);
		}
		if (usageQualifier != null) {
			result.add(usageQualifier);
		}
		if (icvNull != null) {
			result.add(icvNull);
		}
		if (icvChain != null) {
			result.add(icvChain);
		}
		if (icvCounter != null) {
			result.add(icvCounter);
		}
		return result;
	}

	/**
	 * Decodes the whole data array, from offset 0 for data.length bytes, under the given tag. The
	 * cast holds for the six subclasses registered in crtFactory.
	 */
	public static ControlReferenceTemplate fromTagAndData(int tag, byte[] data) {
		return (ControlReferenceTemplate) crtFactory.make(new BerTag(tag), data, 0, data.length);
	}
	
	public CryptographicMechanismReference getCryptographicMechanismReference() {
		return this.getOptionalElement(CryptographicMechanismReference.class);
	}

	/**
	 * Builds a new typed list on each call by casting every element that getElementList returns
	 * for DirectReference. Adding to or removing from the result does not change the template's
	 * children.
	 */
	public List<DirectReference> getDirectReferenceList() {
		List<DirectReference> result = new ArrayList<DirectReference>();
		for (DataElement element : getElementList(DirectReference.class)) {
			result.add((DirectReference)element);
		}
		return result;
	}

	/**
	 * Works the same way as getDirectReferenceList, but for IndirectReference children.
	 */
	public List<IndirectReference> getIndirectReferenceList() {
		List<IndirectReference> result = new ArrayList<IndirectReference>();
		for (DataElement element : getElementList(IndirectReference.class)) {
			result.add((IndirectReference)element);
		}
		return result;
	}

	public Challenge getChallenge() {
		return getOptionalElement(Challenge.class);
	}

	/**
	 * ConfidentialityCRT overrides this with the same lookup.
	 */
	public UsageQualifier getUsageQualifier() {
		return getOptionalElement(UsageQualifier.class);
	}
}
