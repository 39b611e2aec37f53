/*
 * Computes and checks AES-CMAC values with one session key, held in a CmacEngine built at
 * construction. Verification recomputes the MAC and compares a prefix.
 */
package com.dramevik.mdw.codec;

import java.security.MessageDigest;

import com.dramevik.mdw.icc.algorithm.CardDataParser;
import com.dramevik.mdw.icc.algorithm.CmacEngine;

/** AES-CMAC (CmacEngine) with one session key (secure messaging's command and response MACs). */
public final class MacEngine {

	private final CmacEngine cmac;

	public MacEngine(byte[] key) {
		// The key is cloned, so later changes to the caller's array cannot alter the engine's key.
		this.cmac = new CmacEngine(key.clone(), CardDataParser.KeyType.AES);
	}

	/** The full 16-byte CMAC of data. */
	public byte[] generateMac(byte[] data) {
		return cmac.computeMac(data, false);
	}

	/** True when expected is the CMAC of data, or its leading bytes (a truncated MAC). */
	public boolean verifyMac(byte[] data, byte[] expected) {
		if (expected == null || expected.length == 0) {
			return false;
		}
		byte[] mac = generateMac(data);
		if (expected.length > mac.length) {
			return false;
		}
		byte[] head = new byte[expected.length];
		System.arraycopy(mac, 0, head, 0, head.length);
		// Compares only the first expected.length bytes, in time that does not depend on where
		// they differ. An 8-byte expected value checks bytes 0 to 7 of the 16-byte MAC.
		return MessageDigest.isEqual(head, expected);
	}

	public static boolean verifyWithKey(byte[] key, byte[] data, byte[] expected) {
		return new MacEngine(key).verifyMac(data, expected);
	}
}
