/*
 * Runs an SCP03 secure channel over AES with 16-byte blocks, filing the key set series under id 0.
 * It overrides the cryptogram check with single-block AES over the two challenges. cmac does its
 * own chaining, so notifyNewApdu does nothing, and the MACs and cryptograms are cut to 8 bytes.
 */
package com.dramevik.mw.icc.gp;

import com.dramevik.mw.icc.util.ByteArrays;

import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;

public class Scp03Manager extends ScpManager {

	public Scp03Manager(Map<Integer, KeySet> ks) {
		super(true, false);
		keySetStore = new HashMap<Integer, Map<Integer, KeySet>>();
		keySetStore.put(0, ks);
		initCrypto();
		initWrappers();
	}

	private void initCrypto() {
		nullIv = new IvParameterSpec(new byte[16]);
		paddingBlock = new byte[16];
		paddingBlock[0] = (byte) 0x80;
		try {
			cipherEcb = Cipher.getInstance("AES/ECB/NoPadding");
			cipherCbc = Cipher.getInstance("AES/CBC/NoPadding");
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
		return SecChannelProtocol.SCP03;
	}

	@Override
	public void checkCardCryptogram(byte[] cardChallenge,
			byte[] cardCryptogram) {
		try {
			// The host challenge and then the card challenge are encrypted as one ECB stream, so
			// their lengths must total a multiple of 16. Only the first 8 bytes are compared with
			// the card's cryptogram, and the host cryptogram is the first 8 bytes of the
			// card-then-host encryption.
			cipherEcb.init(Cipher.ENCRYPT_MODE,currentKeySet.sessionChannelAuthEncKey);
			cipherEcb.update(hostChallenge);
			byte[] res = cipherEcb.doFinal(cardChallenge);
			if (ByteArrays.compare(res, 0, cardCryptogram, 0, 8) != 0) {
				throw new RuntimeException("card cryptogram");
			} else {
				cipherEcb.init(Cipher.ENCRYPT_MODE, currentKeySet.sessionChannelAuthEncKey);
				cipherEcb.update(cardChallenge);
				byte[] hostCrypt = cipherEcb.doFinal(hostChallenge);
				hostCryptogram = new byte[8];
				System.arraycopy(hostCrypt, 0, hostCryptogram, 0, 8);
			}
		} catch (GeneralSecurityException e) {
			throw new Error(e);
		}
	}

	public void notifyNewApdu() {

	}

	public void checkKeyInfo(int id, int kvn) {
		if (id != 3) {
			throw new RuntimeException("scp mismatch");
		}

		if (this.kvn != 0 && this.kvn != kvn) {
			throw new RuntimeException("kvn mismatch");
		}

		if (this.kvn == 0) {
			// This relies on currentKeySetSeries having been set by selectKeySet, and a kvn of 0
			// is resolved to the card's kvn once.
			currentKeySet = currentKeySetSeries.get(kvn);

			if (currentKeySet == null) {
				throw new RuntimeException("unknown kvn");
			}

			this.kvn = kvn;
		}
	}

	public byte[] cmac(byte[] data) {
		try {
			// The buffer always gets at least one pad byte, with 80 right after the data: 20 bytes
			// become 32, and 16 bytes also become 32.
			byte[] inBuf = new byte[data.length + 16 - (data.length % 16)];
			System.arraycopy(data, 0, inBuf, 0, data.length);
			inBuf[data.length] = (byte) 0x80;
			cipherCbc.init(Cipher.ENCRYPT_MODE, currentKeySet.sessionChannelCMacKey, nullIv);

			// Unless the second byte is 82, the previous 8-byte MAC plus 8 zero bytes form a first
			// 16-byte block that chains into the MAC. The data must hold at least 2 bytes.
			if (data[1] != (byte) 0x82) {
				cipherCbc.update(cmacIcv, 0, 8);
				cipherCbc.update(new byte[8]);
			}

			byte[] opad = cipherCbc.doFinal(inBuf);
			byte[] res = new byte[8];
			// doFinal returns only the ciphertext of inBuf, because update already emitted the
			// chaining block, and the MAC is the first 8 bytes of its last block.
			System.arraycopy(opad, opad.length - 16, res, 0, 8);
			cmacIcv = res;
			return res;
		} catch (GeneralSecurityException e) {
			throw new Error(e);
		}
	}

	public byte[] encrypt(byte[] data) {

		try {
			byte[] inlen = new byte[data.length + 1];
			inlen[0] = (byte) data.length;
			System.arraycopy(data, 0, inlen, 1, data.length);

			// The length byte, then 80 and zeros, always reach the next multiple of 16: 15 data
			// bytes make 16, which is padded to 32.
			byte[] padded = new byte[inlen.length + 16 - (inlen.length % 16)];
			System.arraycopy(inlen, 0, padded, 0, inlen.length);
			padded[inlen.length] = (byte) 0x80;

			cipherCbc.init(Cipher.ENCRYPT_MODE, currentKeySet.sessionChannelAuthEncKey, nullIv);
			return cipherCbc.doFinal(padded);
		} catch (GeneralSecurityException e) {
			throw new Error(e);
		}
	}

	public void selectKeySet(int id, int kvn) {
		currentKeySetSeries = keySetStore.get(id);

		if (currentKeySetSeries == null) {
			throw new RuntimeException("unknown id");
		}

		currentKeySet = currentKeySetSeries.get(kvn);

		if (kvn != 0 && currentKeySet == null) {
			throw new RuntimeException("unknown kvn");
		}

		this.kvn = kvn;
	}

	public void setupSecureChannel(byte[] cardChallenge, byte[] cardCryptogram,
			SecurityLevel securityLevel) {
		currentKeySet.setupScp03Session(cardChallenge, hostChallenge);
		checkCardCryptogram(cardChallenge, cardCryptogram);
		this.securityLevel = securityLevel;
	}

	public Map<SecurityLevel, ScpWrapper> getWrapperMap() {
		return wrapperMap;
	}

	public byte[] encryptSensitiveData(byte[] payload) {
		try {
			// Padding is added only when the data isn't block-aligned, so 20 bytes go to 32,
			// before AES CBC with a zero IV under the data key.
			if (payload.length % 16 != 0) {
				int lack = 16 - (payload.length % 16);
				byte[] padding = new byte[lack];
				padding[0] = (byte) 0x80;
				byte[] tmp = new byte[payload.length + lack];
				System.arraycopy(payload, 0, tmp, 0, payload.length);
				System.arraycopy(padding, 0, tmp, payload.length, lack);
				payload = tmp;
			}

			cipherCbc.init(Cipher.ENCRYPT_MODE, currentKeySet.sessionDataEncKey, nullIv);
			return cipherCbc.doFinal(payload);
		} catch (GeneralSecurityException e) {
			throw new Error(e);
		}
	}

}
