package com.dramevik.mdw.security;

import com.dramevik.mdw.algorithm.CrtTemplate;
import com.dramevik.mdw.card.CardApi;
import com.dramevik.mdw.codec.TriState;
import com.dramevik.mdw.file.crt.ByteUtils;

import java.util.HashSet;

/**
 * Contains all the public key components, based on its derived class content (RSA/ECC).
 * It also contains the key algorithm and the key reference.
 */
public abstract class PublicKeyRecord extends KeyRecordInfo {
	// DER encoded P224 curve OID 1.3.132.0.33
	private static final byte[] p224Oid = { 0x06, 0x05, 0x2B, (byte) 0x81, 0x04, 0x00, 0x21 };
	// P256 OID = 1.2.840.10045.3.1.7 ---> 2A 86 48 CE 3D 03 01 07
	private static final byte[] p256Oid = { 0x06, 0x08, 0x2A, (byte) 0x86, 0x48, (byte) 0xCE, 0x3D, 0x03,
		0x01, 0x07 };
	// DER encoded P384 curve OID 1.3.132.0.34
	private static final byte[] p384Oid = { 0x06, 0x05, 0x2b, (byte) 0x81, 0x04, 0x00, 0x22 };
	// AlgorithmIdentifier for rsaEncryption with NULL parameters
	protected static final byte[] rsaAlgorithmId = { 0x30, 0x0d, 0x06, 0x09, 0x2a, (byte) 0x86, 0x48,
		(byte) 0x86, (byte) 0xf7, 0x0d, 0x01, 0x01, 0x01, 0x05, 0x00 };
	// DER encoded id-ecPublicKey OID 1.2.840.10045.2.1
	private static byte[] ecPublicKeyOid = new byte[] { 0x06, 0x07, 0x2A, (byte) 0x86, 0x48, (byte) 0xCE,
		0x3D, 0x02, 0x01 };
	protected KeyComponents components;

	protected PublicKeyRecord(String alias, KeyAlgorithm algorithm, byte keyRef, KeyComponents comps,
			CardApi card) {
		// Public records start with no usages and an undefined card-generated state.
		super(alias, keyRef, algorithm, new HashSet<>(), TriState.UNDEF, card);
		components = comps;
	}

	/**
	 * Return the ASN.1 DER encoded public key.
	 * @param appendHeader : true if it is required to include attributes like OID object identifiers
	 * 		prefix.
	 * @return the encoded public key
	 */
	public abstract byte[] encodePublic(boolean appendHeader);

	@Override
	public final boolean isPrivateKey() {
		return false;
	}

	public final KeyComponents getComponents() {
		return components;
	}


	/**
	 * Builds the DER AlgorithmIdentifier for P224, P256 or P384 only, chosen by public point
	 * length, e.g. a 65-byte point gives 520 bits and selects P256.
	 */
	protected final byte[] encodeEcPublicKey() {
		byte[] header;
		// Throws NullPointerException when the components have no public point.
		int publen = components.getComponent(KeyComponents.KeySpecField.eccPublicPoint).length * 8;
		if (publen == KeyAlgorithm.P224.pubBitLength) {
			header = ByteUtils.concat(ecPublicKeyOid, p224Oid);
		} else if (publen == KeyAlgorithm.P256.pubBitLength) {
			header = ByteUtils.concat(ecPublicKeyOid, p256Oid);
		} else if (publen == KeyAlgorithm.P384.pubBitLength) {
			header = ByteUtils.concat(ecPublicKeyOid, p384Oid);
		} else {
			// Any other length, including brainpool and P521, yields an empty array rather than an
			// error.
			return new byte[0];
		}
		return CrtTemplate.encodeTlvValue((byte) 0x30, header);
	}
}
