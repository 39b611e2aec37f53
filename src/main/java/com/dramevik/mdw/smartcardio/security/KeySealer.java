/*
 * Single shared holder that keeps one Key in memory in sealed form. storeKey serializes the key
 * into a SealedObject under a freshly generated 256-bit AES key in GCM mode with a random 12-byte
 * IV and 128-bit tag, then leaves the shared cipher set up for decryption so loadKey can open it.
 * Each storeKey replaces both the sealed key and the cipher, so only the latest stored key can be
 * loaded.
 */
package com.dramevik.mdw.smartcardio.security;

import java.io.IOException;
import java.io.Serializable;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SealedObject;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KeySealer {
	private static final Logger log = LoggerFactory.getLogger(KeySealer.class);
	private Cipher cipher;
	private SealedObject sealedKey;
	private static KeySealer instance = null;
	
    private KeySealer(){}
    
    public static KeySealer getInstance() {
    	if (instance == null) {
    		instance = new KeySealer();
    	}
    	return instance;
    }
    
    private SealedObject seal(final Serializable serializable) {
		SealedObject sealedObject;
		try {
			byte[] keybytes = new byte[32];
			SecureRandom random = new SecureRandom();
			random.nextBytes(keybytes);
			SecretKeySpec key = new SecretKeySpec(keybytes, "AES");
			// SecretKeySpec keeps its own copy of the bytes, so zeroing the array here leaves the
			// key usable.
			Arrays.fill(keybytes, (byte)0);
			byte[] bytesNumber = new byte[12];
			SecureRandom random1 = new SecureRandom();
			random1.nextBytes(bytesNumber);
			cipher = Cipher.getInstance("AES/GCM/NoPadding");
			GCMParameterSpec spec = new GCMParameterSpec(128, bytesNumber);
			Arrays.fill(bytesNumber, (byte)0);
			cipher.init(Cipher.ENCRYPT_MODE, key, spec);
			sealedObject = new SealedObject(serializable, cipher);
			// loadKey decrypts with this same cipher, so it is left in decrypt mode with the key
			// and IV used for sealing.
			cipher.init(Cipher.DECRYPT_MODE, key, spec);
		} catch (IllegalBlockSizeException | IOException | NoSuchAlgorithmException 
				| NoSuchPaddingException | InvalidKeyException | InvalidAlgorithmParameterException e1) {
			log.error("Failed to seal password", e1);
			// On failure null is returned, which storeKey stores and loadKey then treats as
			// nothing stored.
			return null;			
		}
		return sealedObject;
    }
    
    public final void storeKey(Key key) {
    	// The cast throws ClassCastException when the Key is not Serializable.
    	sealedKey = this.seal((Serializable)key);
    }
    
    public final Key loadKey() {
    	if (sealedKey == null) {
			// With nothing stored, a one-byte SecretKeySpec with algorithm name None is returned
			// instead of null.
			return new SecretKeySpec(new byte[1], "None");    		
    	}

    	try {
			// getObject uses the cipher as already initialised, so every load reuses the
			// decrypt-mode cipher set up by the last seal.
			return (Key)sealedKey.getObject(cipher);
			
		} catch (ClassNotFoundException | IOException | IllegalBlockSizeException | BadPaddingException e) {
			log.error("Failed to retrieve password", e);
			return new SecretKeySpec(new byte[1], "None");
		}
    }
}
