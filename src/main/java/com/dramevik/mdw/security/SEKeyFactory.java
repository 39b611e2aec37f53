/*
 * Builds no keys from specs: both generate methods always throw and point the caller to a
 * KeyPairGenerator. What it does is describe existing secure-element private keys.
 * engineGetKeySpec turns a KeyRecordPrivateKey into an SEKeyInfoSpec through buildKeyInfoSpec,
 * which reads the key record's usages, extractability and mechanisms, and asks the card which
 * credentials guard the key. engineTranslateKey accepts only this provider's key classes and
 * returns them unchanged.
 */
package com.dramevik.mdw.security;

import com.dramevik.mdw.card.CardOperation;
import com.dramevik.mdw.codec.TriState;
import com.dramevik.mdw.credential.Credential;
import com.dramevik.mdw.exception.GenericServiceException;
import com.dramevik.mdw.security.mechanism.Mechanism;
import com.dramevik.mdw.security.spec.ECGenParameterSpec;
import com.dramevik.mdw.security.spec.RSAGenParameterSpec;
import com.dramevik.mdw.security.spec.SEKeyInfoSpec;

import java.security.AuthProvider;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactorySpi;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SEKeyFactory extends KeyFactorySpi {

	private static final Logger logger = LoggerFactory.getLogger(SEKeyFactory.class);

    public SEKeyFactory(AuthProvider authProvider) {
		super();
	}

	private static SEKeyInfoSpec buildKeyInfoSpec(KeyRecordPrivateKey key) {

		Set<String> encryptionPaddingSet = new HashSet<>();
		Set<String> signaturePaddingSet = new HashSet<>();
		Set<String> digestSet = new HashSet<>();

		// Usage bits are ENCRYPT 1, DECRYPT 2, SIGN 4, VERIFY 8 and DERIVE 0x10, so SIGN plus
		// VERIFY gives 12; other usages add nothing.
		int flags = 0;
		for (KeyUsage usage : key.getRecord().getUsages()) {
			if (usage.equals(KeyUsage.DECRYPT)) {
				flags |= 2;
			} else if (usage.equals(KeyUsage.DERIVE)) {
				flags |= 0x10;
			} else if (usage.equals(KeyUsage.ENCRYPT)) {
				flags |= 1;
			} else if (usage.equals(KeyUsage.SIGN)) {
				flags |= 4;
			} else if (usage.equals(KeyUsage.VERIFY)) {
				flags |= 8;
			}
		}
		
		// Maps TriState TRUE to 1 and FALSE to 2; any other value maps to 4.
		int extractable = (key.getRecord().getExtractable().equals(TriState.TRUE)) ? 1 : (key.getRecord().getExtractable().equals(TriState.FALSE)) ? 2 : 4;

		int fingerprintsAuthType = 0;
		
		// Encryption paddings are mapped to cipher padding names and signing paddings to PKCS1 or
		// PSS; other paddings are skipped. Every mechanism's hash name is added, and the sets drop
		// duplicates.
		for(Mechanism mecha : key.getRecord().getMechanisms()) {
			if(Arrays.asList(mecha.purposes).contains(Mechanism.KeyPurpose.ENCRYPT)) {
				String paddingType = "";
				if(mecha.pad.equals(Mechanism.Padding.NONE)) {
					paddingType = "NoPadding";
					encryptionPaddingSet.add(paddingType);
				}else if(mecha.pad.equals(Mechanism.Padding.OEAP)) {
					paddingType = "OAEPPadding";
					encryptionPaddingSet.add(paddingType);
				}else if(mecha.pad.equals(Mechanism.Padding.PKCS1)) {
					paddingType = "PKCS1Padding";
					encryptionPaddingSet.add(paddingType);
				}
			}
			if(Arrays.asList(mecha.purposes).contains(Mechanism.KeyPurpose.SIGN)) {
				String sigaturePaddingType = "";
				if(mecha.pad.equals(Mechanism.Padding.PKCS1)) {
					sigaturePaddingType = "PKCS1";
					signaturePaddingSet.add(sigaturePaddingType);
				}else if(mecha.pad.equals(Mechanism.Padding.PSS)) {
					sigaturePaddingType = "PSS";
					signaturePaddingSet.add(sigaturePaddingType);
				}
			}
			
			digestSet.add(mecha.hash.algorithmName);
		}

		// Password (1) and biometric (2) authentication types
		try {
			// A non-null result for either decipher or sign with a Password credential sets bit 1.
			// The Biometric test below sets bit 2, so a key that needs both gets 3.
			if(key.getRecord().getSmartcard().performOperation(CardOperation.DECIPHER, key.getAlias(), Credential.CredentialType.Password) != null ||
					key.getRecord().getSmartcard().performOperation(CardOperation.SIGN, key.getAlias(), Credential.CredentialType.Password) != null ) {
				fingerprintsAuthType = fingerprintsAuthType | 1;
			}
			if(key.getRecord().getSmartcard().performOperation(CardOperation.DECIPHER, key.getAlias(), Credential.CredentialType.Biometric) != null ||
					key.getRecord().getSmartcard().performOperation(CardOperation.SIGN, key.getAlias(), Credential.CredentialType.Biometric) != null) {
				fingerprintsAuthType = fingerprintsAuthType | 2;
			}
		} catch (GenericServiceException e) {
			// On failure the bits found so far are kept and the spec is still built.
			logger.error("Error while initializing the authentication type", e);
		}
		
		// The key size is the algorithm's private bit length. The arrays come from HashSets, so
		// their element order is not defined.
		return new SEKeyInfoSpec(key.getAlias(), key.getRecord().getAlgorithm().privBitLength, extractable, flags, encryptionPaddingSet.toArray(new String[0]), signaturePaddingSet.toArray(new String[0]), digestSet.toArray(new String[0]), fingerprintsAuthType, key.getRecord().getLabel());
	}

	@Override
	protected PrivateKey engineGeneratePrivate(KeySpec keySpec) throws InvalidKeySpecException {
		// This method always throws, whatever spec is passed.
		throw new InvalidKeySpecException(
				"To generate a key pair in DRAMEVIK keystore, use KeyPairGenerator initialized with "
						+ RSAGenParameterSpec.class.getName());
	}

	@Override
	protected PublicKey engineGeneratePublic(KeySpec keySpec) throws InvalidKeySpecException {
		throw new InvalidKeySpecException(
				"To generate a key pair in DRAMEVIK keystore, use KeyPairGenerator initialized with "
						+ ECGenParameterSpec.class.getName());
	}

	@Override
	protected <T extends KeySpec> T engineGetKeySpec(Key key, Class<T> keySpec) throws InvalidKeySpecException {
		// The checks run in this order: null key, foreign key class, null spec class. After them,
		// only SEKeyInfoSpec itself matches, because equals rejects subclasses.
		if(key == null) {
			throw new InvalidKeySpecException("Key value is null");
		}else if(!(key instanceof KeyRecordPrivateKey)) {
			throw new InvalidKeySpecException("Key is not instance of SEPrivateKey");
		}else if(keySpec == null) {
			throw new InvalidKeySpecException("Key spec is null");
		}else if(SEKeyInfoSpec.class.equals(keySpec)) {
			return keySpec.cast(buildKeyInfoSpec((KeyRecordPrivateKey)key));
		}
		throw new InvalidKeySpecException("Unsupported key spec: " + keySpec.getName());
	}

	@Override
	protected Key engineTranslateKey(Key key) throws InvalidKeyException {
		if(key == null) {
			throw new InvalidKeyException("Key value is null");
		}else if(!(key instanceof KeyRecordPrivateKey) && !(key instanceof KeyRecordPublicKey)) {
			throw new InvalidKeyException("Key is not instance of SEPrivateKey or SEPublicKey");
		}
		return key;
	}

	

}
