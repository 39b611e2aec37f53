/*
 * Defines a constructed template under tag 0xB0, or 0xB1 with cc set, whose children are decoded
 * through a shared tag-to-class map. The static block registers each child type under its plain
 * and cc tags where both exist, then wraps the map in a MapDataElementFactory that
 * getElementFactory hands out for every instance. Instances are built either from an already
 * formed list of elements or from encoded value bytes.
 */
package com.dramevik.mw.icc.iso7816.type.sm;

import com.dramevik.mw.icc.asn1.type.BerTag;
import com.dramevik.mw.icc.asn1.type.DataElement;
import com.dramevik.mw.icc.asn1.type.DataElementFactory;
import com.dramevik.mw.icc.asn1.type.MapDataElementFactory;
import com.dramevik.mw.icc.iso7816.type.Template;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SmField extends Template {
	public static final BerTag TAG = new BerTag(0xB0);
	public static final BerTag TAG_CC = new BerTag(0xB1);
	/**
	 * Assigned once when the class loads and shared by every SmField instance.
	 */
	public static DataElementFactory elementFactory;
	static {
		Map<BerTag, Class<? extends DataElement>> typeMap = new HashMap<>();
		typeMap.put(PlainValue.TAG, PlainValue.class);
		typeMap.put(PlainValue.TAG_CC, PlainValue.class);
		typeMap.put(CryptogramOfSmField.TAG, CryptogramOfSmField.class);
		typeMap.put(CryptogramOfSmField.TAG_CC, CryptogramOfSmField.class);
		typeMap.put(CryptogramOfBerTlv.TAG, CryptogramOfBerTlv.class);
		typeMap.put(CryptogramOfBerTlv.TAG_CC, CryptogramOfBerTlv.class);
		typeMap.put(CryptogramOfUnstructuredData.TAG, CryptogramOfUnstructuredData.class);
		typeMap.put(CryptogramOfUnstructuredData.TAG_CC, CryptogramOfUnstructuredData.class);
		// Some types are registered under only one tag: CommandHeader and SecuredSw under their cc
		// tag only, CryptographicChecksum and DigitalSignature under their plain tag only.
		typeMap.put(CommandHeader.TAG_CC, CommandHeader.class);
		typeMap.put(CryptographicChecksum.TAG, CryptographicChecksum.class);
		typeMap.put(HashCode.TAG, HashCode.class);
		typeMap.put(HashCode.TAG_CC, HashCode.class);
		typeMap.put(Certificate.TAG, Certificate.class);
		typeMap.put(Certificate.TAG_CC, Certificate.class);
		typeMap.put(Seid.TAG, Seid.class);
		typeMap.put(Seid.TAG_CC, Seid.class);
		typeMap.put(UnsecuredNe.TAG, UnsecuredNe.class);
		typeMap.put(UnsecuredNe.TAG_CC, UnsecuredNe.class);
		typeMap.put(SecuredSw.TAG_CC, SecuredSw.class);
		typeMap.put(InputElementForSignature.TAG, InputElementForSignature.class);
		typeMap.put(InputElementForSignature.TAG_CC, InputElementForSignature.class);
		typeMap.put(PublicKey.TAG, PublicKey.class);
		typeMap.put(PublicKey.TAG_CC, PublicKey.class);
		typeMap.put(DigitalSignature.TAG, DigitalSignature.class);
		typeMap.put(AuthenticationCRT.TAG, AuthenticationCRT.class);
		typeMap.put(AuthenticationCRT.TAG_CC, AuthenticationCRT.class);
		typeMap.put(KeyAgreementCRT.TAG, KeyAgreementCRT.class);
		typeMap.put(KeyAgreementCRT.TAG_CC, KeyAgreementCRT.class);
		typeMap.put(HashCRT.TAG, HashCRT.class);
		typeMap.put(HashCRT.TAG_CC, HashCRT.class);
		// Registering SmField's own two tags lets an SmField nested inside another decode to this
		// class again.
		typeMap.put(SmField.TAG, SmField.class);
		typeMap.put(SmField.TAG_CC, SmField.class);
		typeMap.put(PlainBerTlv.TAG, PlainBerTlv.class);
		typeMap.put(PlainBerTlv.TAG_CC, PlainBerTlv.class);
		typeMap.put(CryptographicChecksumCRT.TAG, CryptographicChecksumCRT.class);
		typeMap.put(CryptographicChecksumCRT.TAG_CC, CryptographicChecksumCRT.class);
		typeMap.put(DigitalSignatureCRT.TAG, DigitalSignatureCRT.class);
		typeMap.put(DigitalSignatureCRT.TAG_CC, DigitalSignatureCRT.class);
		typeMap.put(ConfidentialityCRT.TAG, ConfidentialityCRT.class);
		typeMap.put(ConfidentialityCRT.TAG_CC, ConfidentialityCRT.class);
		elementFactory = new MapDataElementFactory(typeMap);
	}

	/**
	 * Uses the plain tag 0xB0; the boolean overload selects 0xB1.
	 */
	public SmField(List<DataElement> elements) {
		super(TAG, elements);
	}

	public SmField(boolean cc, List<DataElement> elements) {
		super(cc ? TAG_CC : TAG, elements);
	}

	public SmField(boolean cc, byte[] data, int offset, int length) {
		super(cc ? TAG_CC : TAG, data, offset, length);
	}

	/**
	 * Decodes under the plain tag 0xB0; use the boolean overload to decode as 0xB1.
	 */
	public SmField(byte[] data, int offset, int length) {
		super(TAG, data, offset, length);
	}

	@Override
	public DataElementFactory getElementFactory() {
		return elementFactory;
	}
}
