/*
 * Decodes a PACE protocol OID and domain parameter id from a ProtocolInfo into the names a PACE
 * run needs: key agreement, cipher, MAC, digest, key length and domain name. The constructor does
 * all the parsing and fails early with InvalidParameterException. After that, every getter only
 * reads final fields, and each short-named getter returns the same value as its long-named twin.
 */
package com.dramevik.mdw.pace;

import com.dramevik.mdw.asn1.ProtocolInfo;

import java.security.InvalidParameterException;

/**
 * The algorithms of one PACE protocol as EF.CardAccess names it (BSI TR-03110 / ICAO 9303 part
 * 11): the protocol OID id-PACE-{DH,ECDH}-{GM,IM,CAM}-{3DES-CBC-CBC,AES-CBC-CMAC-128/192/256} and
 * the standardized domain parameter id.
 */
public final class CryptoSettings {

	private static final String ID_PACE = "0.4.0.127.0.7.2.2.4.";

	/** Standardized domain parameters by id: 0-2 MODP groups, 8-18 curves; "" for reserved ids. */
	private static final String[] DOMAINS = { "1024_160", "2048_224", "2048_256", "", "", "", "", "",
			"secp192r1", "brainpoolP192r1", "secp224r1", "brainpoolP224r1", "secp256r1", "brainpoolP256r1",
			"brainpoolP320r1", "secp384r1", "brainpoolP384r1", "brainpoolP512r1", "secp521r1" };

	private final String oid;
	private final int domainId;
	private final PasswordTypeMap.AuthenticationMode mapping;
	private final boolean ecdh;
	private final boolean aes;
	private final int keyLength;

	public CryptoSettings(ProtocolInfo info) {
		oid = info.getProtocol().toString();
		// A missing parameter id becomes -1, which getDomainParameterId turns into the empty
		// string.
		domainId = info.getParameterId() == null ? -1 : info.getParameterId().value.intValue();
		if (!oid.startsWith(ID_PACE)) {
			throw new InvalidParameterException("Not a PACE protocol: " + oid);
		}
		// Only the two arcs after the prefix are read: "0.4.0.127.0.7.2.2.4.2.2" gives ["2", "2"],
		// that is ECDH, generic mapping and AES with 128-bit keys; a third arc or a missing one is
		// rejected.
		String[] arcs = oid.substring(ID_PACE.length()).split("\\.");
		if (arcs.length != 2) {
			throw new InvalidParameterException("Unknown PACE protocol: " + oid);
		}
		// Arc 5 has no case, so it falls to the default branch like any unknown value.
		switch (arcs[0]) {
			case "1": ecdh = false; mapping = PasswordTypeMap.AuthenticationMode.GENERIC; break;
			case "2": ecdh = true; mapping = PasswordTypeMap.AuthenticationMode.GENERIC; break;
			case "3": ecdh = false; mapping = PasswordTypeMap.AuthenticationMode.INTEGRATED; break;
			case "4": ecdh = true; mapping = PasswordTypeMap.AuthenticationMode.INTEGRATED; break;
			case "6": ecdh = true; mapping = PasswordTypeMap.AuthenticationMode.CHIP_AUTHENTICATION; break;
			default: throw new InvalidParameterException("Unknown PACE mapping: " + oid);
		}
		// Arc 1 is the 3DES suite; its keyLength of 128 keeps getDigestAlgorithm on SHA-1.
		switch (arcs[1]) {
			case "1": aes = false; keyLength = 128; break;
			case "2": aes = true; keyLength = 128; break;
			case "3": aes = true; keyLength = 192; break;
			case "4": aes = true; keyLength = 256; break;
			default: throw new InvalidParameterException("Unknown PACE cipher suite: " + oid);
		}
	}

	public String getOid() {
		return oid;
	}

	public PasswordTypeMap.AuthenticationMode getMappingType() {
		return mapping;
	}

	public String getCipherSuite() {
		return aes ? "AES-CBC-CMAC-" + keyLength : "3DES-CBC-CBC";
	}

	/** The domain parameters' name: a MODP group ("2048_224") or a curve ("brainpoolP256r1"). */
	public String getDomainParameterId() {
		// Ids outside the table and the reserved ids 3 to 7 both give "": id 13 gives
		// "brainpoolP256r1" and id 5 gives "".
		return domainId >= 0 && domainId < DOMAINS.length ? DOMAINS[domainId] : "";
	}

	public String getDomainName() {
		return getDomainParameterId();
	}

	public String getCurveName() {
		return getDomainParameterId();
	}

	public String getKeyAgreementAlgorithm() {
		return ecdh ? "ECDH" : "DH";
	}

	public String getKeyAgreementAlg() {
		return getKeyAgreementAlgorithm();
	}

	public String getCipherAlgorithm() {
		// With no padding, callers must pass whole blocks: multiples of 16 bytes for AES and of 8
		// for DESede.
		return aes ? "AES/CBC/NoPadding" : "DESede/CBC/NoPadding";
	}

	public String getCipherAlg() {
		return aes ? "AES" : "DESede";
	}

	/** SHA-1 derives 3DES and AES-128 keys, SHA-256 the longer AES keys. */
	public String getDigestAlgorithm() {
		return keyLength > 128 ? "SHA-256" : "SHA-1";
	}

	public String getDigestAlg() {
		return getDigestAlgorithm();
	}

	public String getMacAlgorithm() {
		return aes ? "AESCMAC" : "ISO9797ALG3";
	}

	public String getMacAlg() {
		return getMacAlgorithm();
	}

	public int getKeyLength() {
		return keyLength;
	}

	/** The nonce is one block of the cipher. */
	public int getNonceBitLength() {
		return aes ? 128 : 64;
	}
}
