package com.dramevik.mdw.security;

import com.dramevik.mdw.algorithm.CrtTemplate;
import com.dramevik.mdw.card.CardApi;
import com.dramevik.mdw.file.crt.ByteUtils;

public final class RsaPublicKeyRecord extends PublicKeyRecord {

	public RsaPublicKeyRecord(String alias, byte keyRef, RsaPublicKeyComponents comps, CardApi card) {
		// The record takes the given key reference.
		super(alias, comps.getKeyAlgorithm(), keyRef, comps, card);
	}

	@Override
	public final byte[] encodePublic(boolean appendHeader) {
		// X509 header for RSA
		byte[] modulus = components.getComponent(KeyComponents.KeySpecField.publicModulus);
		if (modulus.length > 0 && (modulus[0] & 0x80) != 0) {
			modulus = ByteUtils.concat(new byte[] { 0x00 }, modulus);
		}
		byte[] rsaPublicTlv = CrtTemplate.encodeTlvValue((byte) 0x02, modulus);
		// A leading zero is added when the modulus top bit is set, so the INTEGER stays positive
		// in DER.
		byte[] rsaPublicExp = CrtTemplate.encodeTlvValue((byte) 0x02,
				components.getComponent(KeyComponents.KeySpecField.publicExponent));
		byte[] rsaPubSeqTlv = CrtTemplate.encodeTlvValue((byte) 0x30,
				ByteUtils.concat(rsaPublicTlv, rsaPublicExp));
		byte[] encodedRsaPublic = CrtTemplate.encodeTlvValue((byte) 0x30, ByteUtils
				.concat(PublicKeyRecord.rsaAlgorithmId, CrtTemplate.encodeTlvValue((byte) 0x03,
						ByteUtils.concat(new byte[] { 0x00 }, rsaPubSeqTlv))));
		return encodedRsaPublic;
	}
}
