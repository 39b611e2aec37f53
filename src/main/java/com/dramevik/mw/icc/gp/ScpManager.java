/*
 * Sits as a stack layer in front of the card and holds the secure channel state the SCP01/02/03
 * subclasses share: host challenge, cryptograms, ciphers, C-MAC ICV and current key set. Until a
 * security level is set, commands pass through untouched; after that, each one is wrapped by the
 * subclass wrapper for that level. Setup needs selectKeySet and checkKeyInfo, then
 * getHostChallenge, then setupSecureChannel. A SELECT by name of a different applet, activation,
 * reset or deactivation drops the level back to null.
 */
package com.dramevik.mw.icc.gp;

import com.dramevik.mw.icc.iso7816.apdu.ApduException;
import com.dramevik.mw.icc.iso7816.apdu.CommandApdu;
import com.dramevik.mw.icc.iso7816.apdu.ResponseApdu;
import com.dramevik.mw.icc.iso7816.apdu.SelectApdu;
import com.dramevik.mw.icc.iso7816.stack.StackLayer;
import com.dramevik.mw.icc.iso7816.type.Aid;
import com.dramevik.mw.icc.iso7816.type.Atr;
import com.dramevik.mw.icc.util.ByteArrays;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Map;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;

public abstract class ScpManager extends StackLayer {

	public enum SecChannelProtocol {SCP01, SCP02, SCP03}

	public static Random rand = new SecureRandom();
	public byte[] hostChallenge = new byte[8];
	public ScpWrapper apduWrapper;
	public byte[] hostCryptogram;
	public Cipher cipherCbc;
	public Cipher cipherEcb;
	public SecurityLevel securityLevel = null;
	public int kvn;
	public KeySet currentKeySet;
	public byte[] cmacIcv = new byte[8];
	public Aid currentSelectedApplet;
	public byte[] paddingBlock;
	public IvParameterSpec nullIv;
	public boolean initExplicit;

	public boolean icvEncryption;

	public ScpManager(boolean initExplicit, boolean icvEncryption) {
		this.initExplicit = initExplicit;
		this.icvEncryption = icvEncryption;
	}

	public abstract void notifyNewApdu();

	public abstract void checkKeyInfo(int id, int kvn);

	public abstract byte[] cmac(byte[] data);

	public abstract byte[] encrypt(byte[] data);

	public abstract byte[] encryptSensitiveData(byte[] payload);

	public abstract SecChannelProtocol getCurrentProtocol();

	public abstract void selectKeySet(int id, int kvn);

	public abstract void setupSecureChannel(byte[] cardChallenge,
			byte[] cardCryptogram, SecurityLevel securifyLevel);

	public abstract Map<SecurityLevel, ScpWrapper> getWrapperMap();

	public void submitDiversificationData(byte[] divData) {
		// Only DiversifiedBySnKeySet key sets take the data, through setSn on the bytes
		// ByteArrays.trim picks at 4, 4; other key sets ignore it.
		if (currentKeySet instanceof DiversifiedBySnKeySet) {
			byte[] sn = ByteArrays.trim(divData, 4, 4);
			((DiversifiedBySnKeySet) currentKeySet).setSn(sn);
		}
	}

	public void checkCardCryptogram(byte[] cardChallenge,
			byte[] cardCryptogram) {

		try {
		// CBC with a zero IV runs over the host challenge, the card challenge and paddingBlock.
		// doFinal returns only the last block, which must equal the card cryptogram exactly,
		// length included. The host cryptogram repeats this with the challenges swapped.
		cipherCbc.init(Cipher.ENCRYPT_MODE,
				currentKeySet.sessionChannelAuthEncKey, nullIv);
			cipherCbc.update(hostChallenge);
			cipherCbc.update(cardChallenge);
			byte[] resp = cipherCbc.doFinal(paddingBlock);

			if (!Arrays.equals(cardCryptogram, resp)) {
				throw new RuntimeException("card cryptogram");
			}

			cipherCbc.init(Cipher.ENCRYPT_MODE,
					currentKeySet.sessionChannelAuthEncKey, nullIv);
			cipherCbc.update(cardChallenge);
			cipherCbc.update(hostChallenge);
			hostCryptogram = cipherCbc.doFinal(paddingBlock);
		} catch (GeneralSecurityException e) {
			throw new Error(e);
		}
	}

	public byte[] getHostChallenge() {
		// This refills the shared buffer that the cryptogram check reads, so it must run before
		// setupSecureChannel; callers get a copy.
		rand.nextBytes(hostChallenge);
		return hostChallenge.clone();
	}

	public byte[] getHostCryptogram() {
		return hostCryptogram;
	}

	public void setSecurityLevel(SecurityLevel securityLevel) {
		this.securityLevel = securityLevel;
	}

	public SecurityLevel getSecurityLevel() {
		return securityLevel;
	}

	@Override
	public ResponseApdu process(CommandApdu apdu) {

		// With no channel, the command is sent as is, SELECT is still tracked, and parse errors
		// are ignored.
		if (securityLevel == null) {
			ResponseApdu resp = bottom.process(apdu);

			try {
				checkSelectDfByNameCommand(apdu, resp);
			} catch (ApduException e) {
				// Don't care
			}

			return resp;
		}

		// The ICV update comes before wrapping so that the MAC chains from the updated ICV.
		notifyNewApdu();
		CommandApdu modifiedCapdu = wrap(apdu);
		ResponseApdu rapdu = bottom.process(modifiedCapdu);
		ResponseApdu responseApdu = unwrap(rapdu);
		checkSelectDfByNameCommand(apdu, responseApdu);
		return responseApdu;
	}

	private void checkSelectDfByNameCommand(CommandApdu command,
			ResponseApdu response) {

		SelectApdu selectApdu = SelectApdu.fromApdu(command);
		if (selectApdu != null) {
			if (selectApdu.isSelectDfByName() && response.getSw() == 0x9000) {
				Aid selectedApp = selectApdu.getAid();

				// Only a successful SELECT of a different AID drops the channel; selecting the
				// same applet again keeps it.
				if (!selectedApp.equals(currentSelectedApplet)) {
					setSecurityLevel(null);
					currentSelectedApplet = selectedApp;
				}
			}
		}
	}

	// Default behavior. Can be overrided by sub-class
	public CommandApdu wrap(CommandApdu command) {
		// The level must have an entry in the subclass's wrapper map.
		return getWrapperMap().get(securityLevel).wrap(command);
	}

	// Default behavior. Can be overrided by sub-class
	public ResponseApdu unwrap(ResponseApdu response) {
		return response;
	}

	@Override
	public Atr activate(boolean warm) {
		// Any card power change ends the channel.
		setSecurityLevel(null);
		return bottom.activate(warm);
	}

	@Override
	public void deactivate() {
		setSecurityLevel(null);
		bottom.deactivate();
	}

	@Override
	public Atr reset() {
		setSecurityLevel(null);
		return bottom.reset();
	}

	public void clearCmacIcv() {
		cmacIcv = new byte[8];
	}
}
