package com.dramevik.mdw.codec;

import java.security.MessageDigest;

import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.macs.CMac;
import org.bouncycastle.crypto.params.KeyParameter;

/** AES-CMAC with one session key (secure messaging's command and response MACs). */
public final class MacEngine {

	private final byte[] key;

	public MacEngine(byte[] key) {
		this.key = key.clone();
	}

	/** The full 16-byte CMAC of data. */
	public byte[] generateMac(byte[] data) {
		CMac mac = new CMac(AESEngine.newInstance());
		mac.init(new KeyParameter(key));
		mac.update(data, 0, data.length);
		byte[] out = new byte[mac.getMacSize()];
		mac.doFinal(out, 0);
		return out;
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
		return MessageDigest.isEqual(head, expected);
	}

	public static boolean verifyWithKey(byte[] key, byte[] data, byte[] expected) {
		return new MacEngine(key).verifyMac(data, expected);
	}
}
