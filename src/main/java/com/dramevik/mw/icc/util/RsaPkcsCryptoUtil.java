/*
 * Holds an RSA key pair or a lone public key and runs an inherited cipher whose transformation
 * defaults to PKCS#1 padding and can be replaced by subclasses. Keys come either from the AA key
 * components looked up for a KeyValue or from a bare modulus and public exponent, through one
 * shared static KeyFactory. Each encrypt or decrypt call reinitialises the cipher with the public
 * or the private key and wraps any GeneralSecurityException in an Error.
 */
package com.dramevik.mw.icc.util;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;

public class RsaPkcsCryptoUtil extends CryptoUtil {
	/**
	 * If the RSA algorithm is missing, the static block's Error makes class initialisation fail.
	 */
	public static KeyFactory keyFactory;

	static {
		try {
			keyFactory = KeyFactory.getInstance("RSA");
		} catch (GeneralSecurityException ex) {
			throw new Error(ex);
		}
	}

	public RSAPublicKey publicKey;
	public RSAPrivateCrtKey privateKey;

	public RsaPkcsCryptoUtil(LdsConstants.KeyValue kv) {
		this("RSA/ECB/Pkcs1Padding", kv);
	}
	public RsaPkcsCryptoUtil(String trans, LdsConstants.KeyValue kv) {
		super(trans);
		initializeAaKeys(kv);
	}

	/**
	 * Creates a new RSA crypto util based on the modulus 'n' and
	 * public exponent 'e'.
	 * 
	 * @param n
	 *            byte[] representing the public key modulus
	 * @param e
	 *            byte[] representing the public key public exponent
	 */
	public RsaPkcsCryptoUtil(String trans, byte[] n, byte[] e) {
		super(trans);
		initializeKey(n, e);
	}

	private void initializeAaKeys(LdsConstants.KeyValue kv) {
		BigInteger modulus = new BigInteger(1, 
				LdsKeyFactory.getAaComponentRsa(LdsConstants.AaCom.MODULUS, kv));
		BigInteger publicExponent = new BigInteger(1, 
				LdsKeyFactory.getAaComponentRsa(LdsConstants.AaCom.EXPONENT, kv));
		BigInteger privateExponent = new BigInteger("0");
		// Signum 1 treats each component's bytes as an unsigned magnitude; for example, {0xFF}
		// gives 255 rather than -1.
		BigInteger _p = new BigInteger(1, 
				LdsKeyFactory.getAaComponentRsa(LdsConstants.AaCom.P, kv));
		BigInteger _q = new BigInteger(1,
				LdsKeyFactory.getAaComponentRsa(LdsConstants.AaCom.Q, kv));
		BigInteger _dP = new BigInteger(1,
				LdsKeyFactory.getAaComponentRsa(LdsConstants.AaCom.DP1, kv));
		BigInteger _dQ = new BigInteger(1, 
				LdsKeyFactory.getAaComponentRsa(LdsConstants.AaCom.DQ1, kv));
		BigInteger _qInv = new BigInteger(1, 
				LdsKeyFactory.getAaComponentRsa(LdsConstants.AaCom.PQ, kv));
		try {
			publicKey = (RSAPublicKey) keyFactory
					.generatePublic(new RSAPublicKeySpec(modulus, publicExponent));
			privateKey = (RSAPrivateCrtKey) keyFactory.generatePrivate(
					new RSAPrivateCrtKeySpec(modulus, publicExponent, 
							privateExponent, _p, _q, _dP, _dQ, _qInv)
			);
		} catch (GeneralSecurityException ex) {
			throw new Error(ex);
		}
		try {
			// setKey gets a new key object from the same modulus and exponent, not the publicKey
			// field.
			setKey((RSAPublicKey) keyFactory
					.generatePublic(new RSAPublicKeySpec(modulus, publicExponent)));
		} catch (GeneralSecurityException ex) {
			throw new Error(ex);
		}
	}
	/**
	 * Unlike the KeyValue path, this one fills only the publicKey field and does not call setKey.
	 */
	private void initializeKey(byte[] n, byte[] e) {
		BigInteger bigN = new BigInteger(1, n);
		BigInteger bigE = new BigInteger(1, e);
		try {
			publicKey = (RSAPublicKey) keyFactory.generatePublic(
					new RSAPublicKeySpec(bigN, bigE));
			// Because privateKey is set to null here, any call that selects privateKey has no key
			// to use on an instance built from n and e.
			privateKey = null;
		} catch (GeneralSecurityException ex) {
			throw new Error(ex);
		}
	}
	
	@Override
	public byte[] decrypt(byte[] in) {
		// The one-argument form always decrypts with the public key.
		return decrypt(in, true);
	}
	@Override
	public byte[] decrypt(byte[] in, boolean isHwKey) {
		try {
			cipher.init(Cipher.DECRYPT_MODE, isHwKey ? publicKey : privateKey);
		} catch (GeneralSecurityException e) {
			throw new Error(e);
		}
		try {
			return cipher.doFinal(in);
		} catch (GeneralSecurityException ex) {
			throw new Error(ex);
		}
	}
	@Override
	public byte[] encrypt(byte[] in) {
		try {
			// The one-argument form always uses privateKey, which is the opposite choice to
			// decrypt(in).
			cipher.init(Cipher.ENCRYPT_MODE, privateKey);
		} catch (GeneralSecurityException e) {
			throw new Error(e);
		}
		try {
			return cipher.doFinal(in);
		} catch (GeneralSecurityException ex) {
			throw new Error(ex);
		}
	}
	public byte[] encrypt(byte[] in, boolean isHwKey) {
		try {
			// true selects publicKey and false selects privateKey, matching decrypt's flag.
			cipher.init(Cipher.ENCRYPT_MODE, isHwKey ? publicKey : privateKey);
		} catch (GeneralSecurityException e) {
			throw new Error(e);
		}
		try {
			return cipher.doFinal(in);
		} catch (GeneralSecurityException ex) {
			throw new Error(ex);
		}
	}
	public RSAPublicKey getPublicKey() {
		return publicKey;
	}
}
