/*
 * Runs an SCP01 secure channel over 3DES, filing the given key set series under id 0. selectKeySet
 * and checkKeyInfo fix the key set and key version, and setupSecureChannel derives the session
 * keys before it checks the card cryptogram. Once a level is set, ScpManager.process calls
 * notifyNewApdu and then the wrapper registered for that level. The cmacIcv chaining value carries
 * from one command's MAC to the next.
 */
package com.dramevik.mw.icc.gp;

import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;

public class Scp01Manager extends ScpManager {

	public Scp01Manager(Map<Integer, KeySet> ks) {
		super(true, false);
		keySetStore = new HashMap<Integer, Map<Integer, KeySet>>();
		keySetStore.put(0, ks);
		initCrypto();
		initWrappers();
	}

	public Scp01Manager(Map<Integer, KeySet> ks, boolean icvEncryption) {
		super(true, icvEncryption);
		keySetStore = new HashMap<Integer, Map<Integer, KeySet>>();
		keySetStore.put(0, ks);
		initCrypto();
		initWrappers();
	}

	private void initCrypto() {
		// An 8-byte zero IV and a block of 80 followed by seven zeros give the DES-sized inputs
		// that ScpManager.checkCardCryptogram uses.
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

	public Map<SecurityLevel, ScpWrapper> wrapperMap;
	public Map<Integer, Map<Integer, KeySet>> keySetStore;
	public Map<Integer, KeySet> currentKeySetSeries;

	public SecChannelProtocol getCurrentProtocol() {
		return SecChannelProtocol.SCP01;
	}

	public byte[] encryptSensitiveData(byte[] payload) {

		try {
			// Payloads that are already a multiple of 8 get no padding; otherwise 80 and zeros
			// fill the last block, so 10 bytes become 16.
			if (payload.length % 8 != 0) {
				int paddingLength = 8 - (payload.length % 8);
				byte[] padding = new byte[paddingLength];
				padding[0] = (byte) 0x80;
				byte[] tmp = new byte[payload.length + paddingLength];
				System.arraycopy(payload, 0, tmp, 0, payload.length);
				System.arraycopy(padding, 0, tmp, payload.length, paddingLength);
				payload = tmp;
			}

			cipherEcb.init(Cipher.ENCRYPT_MODE, currentKeySet.sessionDataEncKey);
			return cipherEcb.doFinal(payload);
		} catch (GeneralSecurityException e) {
			throw new Error(e);
		}
	}

	@Override
	public void notifyNewApdu() {

		// With ICV encryption on, the previous MAC is encrypted in ECB under the C-MAC session key
		// before it seeds the next command's MAC.
		if(icvEncryption) {
			try {
				cipherEcb.init(Cipher.ENCRYPT_MODE, currentKeySet.sessionChannelCMacKey);
				cmacIcv = cipherEcb.doFinal(cmacIcv);
			} catch (GeneralSecurityException e) {
				throw new Error(e);
			}
		}
	}

	public void checkKeyInfo(int id, int kvn) {
		if (id != 1) {
			throw new RuntimeException("scp mismatch");
		}

		// A kvn of 0 left by selectKeySet means any version: the first call adopts the card's kvn
		// from currentKeySetSeries, which selectKeySet must have set, and later calls must report
		// the same kvn.
		if (this.kvn != 0 && this.kvn != kvn) {
			throw new RuntimeException("kvn mismatch");
		}

		if (this.kvn == 0) {
			currentKeySet = currentKeySetSeries.get(kvn);

			if (currentKeySet == null) {
				throw new RuntimeException("unknown kvn");
			}

			this.kvn = kvn;
		}
	}

	public byte[] cmac(byte[] data) {

		try {
			// CBC runs over the full 8-byte blocks with cmacIcv as the IV, then over one final
			// block of the 0-7 leftover bytes followed by 80 and zeros. For 13 bytes, 8 go through
			// update and the last block is 5 data bytes, 80, 00, 00.
			cipherCbc.init(Cipher.ENCRYPT_MODE, currentKeySet.sessionChannelCMacKey, new IvParameterSpec(cmacIcv));

			int i = 0;
			while (i <= data.length - 8) {
				cipherCbc.update(data, i, 8);
				i += 8;
			}

			byte[] block = new byte[8];
			if (i < data.length) {
				System.arraycopy(data, i, block, 0, data.length - i);
			}
			block[data.length - i] = (byte) 0x80;
			byte[] opad = cipherCbc.doFinal(block);
			System.arraycopy(opad, 0, cmacIcv, 0, 8);
			return opad;
		} catch (GeneralSecurityException e) {
			throw new Error(e);
		}
	}

	public byte[] encrypt(byte[] data) {

		try {
			// A length byte is put in front, and 80 plus zeros pad only when needed. Seven data
			// bytes make an 8-byte block with no padding, while 16 data bytes become 17 and then
			// 24.
			byte[] inlen = new byte[data.length + 1];
			inlen[0] = (byte) data.length;
			System.arraycopy(data, 0, inlen, 1, data.length);

			if (inlen.length % 8 > 0) {
				int pad = 8 - (inlen.length % 8);
				byte[] padding = new byte[pad];
				padding[0] = (byte) 0x80;
				inlen[0] = (byte) data.length;
				byte[] tmp = new byte[inlen.length + pad];
				System.arraycopy(inlen, 0, tmp, 0, inlen.length);
				System.arraycopy(padding, 0, tmp, inlen.length, pad);
				inlen = tmp;
			}

			cipherCbc.init(Cipher.ENCRYPT_MODE, currentKeySet.sessionChannelAuthEncKey, nullIv);
			return cipherCbc.doFinal(inlen);
		} catch (GeneralSecurityException e) {
			throw new Error(e);
		}
	}

	public void selectKeySet(int id, int kvn) {
		currentKeySetSeries = keySetStore.get(id);

		if (currentKeySetSeries == null) {
			throw new RuntimeException("unknown id");
		}

		// With kvn 0 a missing key set is allowed, and currentKeySet may stay null until
		// checkKeyInfo fills it.
		currentKeySet = currentKeySetSeries.get(kvn);

		if (kvn != 0 && currentKeySet == null) {
			throw new RuntimeException("unknown kvn");
		}

		this.kvn = kvn;
	}

	public void setupSecureChannel(byte[] cardChallenge, byte[] cardCryptogram,
			SecurityLevel securityLevel) {
		// The session keys must exist before the cryptogram check encrypts under them, and
		// hostChallenge must already hold the value from getHostChallenge.
		currentKeySet.setupScp01Session(cardChallenge, hostChallenge);
		checkCardCryptogram(cardChallenge, cardCryptogram);
		this.securityLevel = securityLevel;
	}

	public Map<SecurityLevel, ScpWrapper> getWrapperMap() {
		return wrapperMap;
	}
}
