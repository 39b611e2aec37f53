/*
 * Manages an SCP02 secure channel: a key set is chosen by key version number, its session is set
 * up from the card challenge, and the card cryptogram is checked. After that, commands and
 * responses are MACed with chained ICVs, and data is enciphered under the session ENC key. Each
 * security level maps to a wrapper that is built with this manager.
 */
package com.dramevik.mw.icc.gp;

import com.dramevik.mw.icc.util.DesCryptoUtil;

import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

public class Scp02Manager extends ScpManager {

	public Scp02Manager(Map<Integer, KeySet> ks) {
		super(true, false);
		keySetSeries = ks;
		initCrypto();
		initWrappers();
	}

	public Scp02Manager(Map<Integer, KeySet> ks, boolean icvEncryption) {
		super(true, icvEncryption);
		keySetSeries = ks;
		initCrypto();
		initWrappers();
	}

	private void initCrypto() {
		// Sets up a zero IV and an '80 00..' padding block for 8-byte DES blocks. A
		// Cipher.getInstance failure becomes an Error, since no channel work can run without the
		// two ciphers.
		nullIv = new IvParameterSpec(new byte[8]);
		paddingBlock = new byte[8];
		paddingBlock[0] = (byte) 0x80;
		try {
			cipherEcb = Cipher.getInstance("DESede/ECB/NoPadding");
			cipherCbc = Cipher.getInstance("DESede/CBC/NoPadding");
		} catch (GeneralSecurityException e) {
			throw new Error(e);
		}
	}

	private void initWrappers() {
		wrapperMap = new HashMap<SecurityLevel, ScpWrapper>();

		wrapperMap.put(SecurityLevel.NONE, new ClearWrapper(this));
		wrapperMap.put(SecurityLevel.CMAC, new CmacWrapper(this));
		wrapperMap.put(SecurityLevel.CDECRYPTION_CMAC, new CDecryptionWrapper(
				this));

	}

	public byte[] rmac(byte[] data) {
		// The response MAC is kept as the ICV for the next response, starting from eight zero
		// bytes.
		rmacIcv = mac(currentKeySet.sessionChannelRMacKey, currentKeySet.sessionChannelRMacHalfKey, rmacIcv,
				data);
		return rmacIcv;
	}

	public void notifyNewApdu() {

		// With ICV encryption, the previous C-MAC is enciphered in ECB under the half key to form
		// the next command's ICV, so this must run once per APDU before cmac. Without it, the last
		// C-MAC is reused unchanged.
		if (icvEncryption) {
			try {
				cipherEcb.init(Cipher.ENCRYPT_MODE, currentKeySet.sessionChannelCMacHalfKey);
				cmacIcv = cipherEcb.doFinal(cmacIcv);
			} catch (GeneralSecurityException e) {
				throw new Error(e);
			}
		}
	}

	// CBC chaining with the half key, final block encrypted with the full key
	private byte[] mac(SecretKey macKey, SecretKey macHalfKey, byte[] icv,
			byte[] data) {

		try {
			cipherCbc.init(Cipher.ENCRYPT_MODE, macHalfKey, new IvParameterSpec(icv));

			byte[] opad;
			// For example, with 13 bytes the first 8 are CBC-chained from the ICV, bytes 8..12 are
			// XORed into positions 0..4, 0x80 goes at position 5, and that block is encrypted
			// under the full key. With 16 bytes the padding XOR lands at position 0 of the second
			// CBC output, and with under 8 bytes the ICV itself is the chaining value.
			if (data.length >= 16) {
				cipherCbc.update(data, 0, (data.length & ~7) - 8);
			}

			if (data.length >= 8) {
				opad = cipherCbc.update(data, (data.length & ~7) - 8, 8);
			} else {
				opad = icv.clone();
			}

			for (int i = (data.length & ~7); i < data.length; i++) {
				opad[i & 7] ^= data[i];
			}

			opad[data.length & 7] ^= 0x80;
			cipherEcb.init(Cipher.ENCRYPT_MODE, macKey);
			return cipherEcb.doFinal(opad);
		} catch (GeneralSecurityException e) {
			throw new Error(e);
		}

	}

	public Map<SecurityLevel, ScpWrapper> wrapperMap;
	public byte[] rmacIcv = new byte[8];
	public Map<Integer, KeySet> keySetSeries;

	public SecChannelProtocol getCurrentProtocol() {
		return SecChannelProtocol.SCP02;
	}

	public void checkKeyInfo(int id, int kvn) {
		// The literal 02 is the SCP identifier. A kvn of 0 means none is fixed yet, so the first
		// call loads the key set for the reported kvn, and later calls must match it.
		if (id != 02) {
			throw new RuntimeException("scp mismatch");
		}

		if (this.kvn != 0 && this.kvn != kvn) {
			throw new RuntimeException("kvn mismatch");
		}

		if (this.kvn == 0) {
			currentKeySet = keySetSeries.get(kvn);

			if (currentKeySet == null) {
				throw new RuntimeException("unknown kvn");
			}

			this.kvn = kvn;
		}
	}

	public byte[] cmac(byte[] data) {

		cmacIcv = mac(currentKeySet.sessionChannelCMacKey, currentKeySet.sessionChannelCMacHalfKey, cmacIcv, data);
		return cmacIcv;
	}

	public byte[] encrypt(byte[] data) {

		// 3DES CBC under the session ENC key, the data always padded with '80' then zeros
		return new DesCryptoUtil(DesCryptoUtil.CipherDesAlgo.CBC_ISO9797_M2,
				currentKeySet.sessionChannelAuthEncKey.getEncoded()).encrypt(data);
	}

	public void selectKeySet(int id, int kvn) {
		if (id != 0) {
			throw new RuntimeException("unexpected id");
		}
		// A kvn of 0 is accepted even without a matching key set, which can leave currentKeySet
		// null until checkKeyInfo selects one.
		currentKeySet = keySetSeries.get(kvn);

		if (kvn != 0 && currentKeySet == null) {
			throw new RuntimeException("unknown kvn");
		}

		this.kvn = kvn;
	}

	public void setupSecureChannel(byte[] cardChallenge, byte[] cardCryptogram,
			SecurityLevel securityLevel) {
		// currentKeySet must already be set, or this throws NullPointerException. The session is
		// set up before the cryptogram check runs.
		currentKeySet.setupScp02Session(cardChallenge);
		checkCardCryptogram(cardChallenge, cardCryptogram);
		this.securityLevel = securityLevel;
	}

	public Map<SecurityLevel, ScpWrapper> getWrapperMap() {
		return wrapperMap;
	}

	public byte[] encryptSensitiveData(byte[] payload) {
		return null;
	}

}
