package com.dramevik.mdw.security;

import com.dramevik.mdw.algorithm.CrtTemplate;
import com.dramevik.mdw.card.CardApi;
import com.dramevik.mdw.file.crt.ByteUtils;

public final class RsaPublicKeyRecord extends PublicKeyRecord {

	public RsaPublicKeyRecord(String alias, byte keyRef, RsaPublicKeyComponents comps, CardApi card) {
		// The keyRef argument is dropped and the record always gets reference 0.
		super(alias, comps.getKeyAlgorithm(), (byte) 0x00, comps, card);
	}

	@Override
	public final byte[] encodePublic(boolean appendHeader) {
		// X509 header for RSA
		byte[] rsaPublicTlv = CrtTemplate.encodeTlvValue((byte) 0x02,
				components.getComponent(KeyComponents.KeySpecField.publicModulus));
		// Bytes go into the INTEGER as given, so a modulus whose top bit is set reads as negative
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
