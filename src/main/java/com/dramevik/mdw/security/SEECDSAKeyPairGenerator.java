/*
 * Generates an asymmetric key pair inside a secure element through the JCA key-pair-generator SPI.
 * The constructors fix the key family, a default size and an alias label. The initialize methods
 * check the size against the family and pick an alias, either from the caller's spec or from
 * EncodingUtils.uniqueName over the label and the aliases already used. generateKeyPair finds the
 * card on the provider's terminal, logs in and opens a session when the card is uninitialized,
 * discovers its content, authenticates for key generation, and wraps the records the card creates.
 */
package com.dramevik.mdw.security;

import com.dramevik.mdw.card.CardApi;
import com.dramevik.mdw.card.CardOperation;
import com.dramevik.mdw.codec.EncodingUtils;
import com.dramevik.mdw.exception.GenericServiceException;
import com.dramevik.mdw.file.crt.ByteUtils;
import com.dramevik.mdw.provider.PasswordCallbackHandler;
import com.dramevik.mdw.provider.SEAuthProvider;
import com.dramevik.mdw.provider.SmartCardAuthenticator;
import com.dramevik.mdw.security.spec.AccessKeySpec;
import com.dramevik.mdw.security.spec.ECGenParameterSpec;
import com.dramevik.mdw.smartcardio.ICardTerminal;

import java.security.AuthProvider;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidParameterException;
import java.security.KeyPair;
import java.security.KeyPairGeneratorSpi;
import java.security.NoSuchAlgorithmException;
import java.security.ProviderException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.ECParameterSpec;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import javax.security.auth.login.LoginException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SEECDSAKeyPairGenerator extends KeyPairGeneratorSpi {

	private static final Logger logger = LoggerFactory.getLogger(SEECDSAKeyPairGenerator.class);

	private int keySize;
	private AuthProvider authProvider;
	/**
	 * Aliases this instance has sent to the card; initialize passes a copy to
	 * EncodingUtils.uniqueName with the label when it builds a new alias.
	 */
	private List<String> aliases;
	private String alias;
	/**
	 * The family limits which sizes validateKeySize accepts and which algorithm fromPrivateBits
	 * selects; the label is the base of generated aliases.
	 */
	private final KeyAlgorithm.AlgorithmFamily family;
	private final String label;

	public SEECDSAKeyPairGenerator(AuthProvider authProvider) {
		this(authProvider, KeyAlgorithm.AlgorithmFamily.ECC, 384, "ECC Key Pair");
	}

	/** A generator of another key family (RSA), with its default size and alias. */
	protected SEECDSAKeyPairGenerator(AuthProvider authProvider, KeyAlgorithm.AlgorithmFamily family, int keySize,
			String label) {
		super();
		this.authProvider = authProvider;
		this.aliases = new ArrayList<>();
		this.family = family;
		this.label = label;
		// Defaults until initialize is called: the given size and an empty alias.
		this.keySize = keySize;
		alias = "";

	}

	/**
	 * Accepts only sizes that KeyAlgorithm lists as private-key bit lengths for this family, with
	 * the same false flag generateKeyPair passes to fromPrivateBits.
	 */
	private void validateKeySize(int keySize) {
		if (!KeyAlgorithm.hasPrivateBits(family, false, keySize)) {
			throw new InvalidParameterException(
					"Invalid Key size: " + Integer.toString(keySize) + " bits is not supported");
		}
	}

	@Override
	public KeyPair generateKeyPair() {
		logger.debug("Generate asymmetric keypair");
		try {
			// Get the list of Terminals
			List<CardApi> cardList;
			ICardTerminal currentTerminal = null;
			// If the provider is a SEAuthProvider, search for the terminal previously used
			if (authProvider instanceof SEAuthProvider) {
				currentTerminal = ((SEAuthProvider) authProvider).getCardTerminal();
			}

			cardList = CardReaderRegistry.getInstance().getTerminals();
			// The cached list is reused only when its first card sits on the provider's terminal.
			// When the provider is not an SEAuthProvider, currentTerminal is null and a conforming
			// equals cannot match, so the list is reloaded.
			if (cardList.isEmpty() || !cardList.get(0).getChannel().getChannel().getCard().getTerminal().equals(currentTerminal)) {
				// Reload the list for the current terminal
				cardList = CardReaderRegistry.getInstance().loadTerminals(currentTerminal);
				// Only the reloaded list needs this check, because the cached path has already
				// been found non-empty.
				if (cardList.isEmpty()) {
					throw new IllegalStateException(
							"No Compatible Secure Element present - Insert a Secure Element first");
				}
			}

			// Get the first terminal from the List
			CardApi currentCard = cardList.get(0);

			// If the Card is uninitialized, ask for the password and open a session
			if (currentCard.isUninitialized()) {
				String lockType = currentCard.getCardType();
				// A String provider property overrides the card's own type as the lock type; a
				// missing or non-String value keeps the card type and logs a warning.
				if(authProvider.containsKey("Property.lock type") && authProvider.get("Property.lock type") instanceof String) {
					lockType = (String) authProvider.get("Property.lock type");
				}else {
					logger.warn("Provider property is not set - Property.lock type = " +  lockType);
				}
				// The handler collects the password during login, and that password is then turned
				// into the access key for the session.
				PasswordCallbackHandler cb = new PasswordCallbackHandler(currentCard, lockType);
				// perform login to enter the password
				authProvider.login(null, cb);

				// Build the access key from the entered password
				AccessKeySpec key = new AccessKeySpec(ByteUtils.charsToBytes(cb.getPasswordCallback().getPassword()),
						"", lockType);
				currentCard.openSession(key);
			}

			// Only a property equal to Boolean.TRUE requests true; an absent property or any other
			// value gives false.
			if (authProvider.containsKey("Property.file boolean") &&
					authProvider.get("Property.file boolean").equals(Boolean.TRUE)) {
				currentCard.discoverContent(true);
			}else {
				currentCard.discoverContent(false);
			}

			// Card Authentication
			SmartCardAuthenticator cardAuthenticator = new SmartCardAuthenticator(authProvider, currentCard);

			// A failed check becomes a LoginException, which the catch below wraps in a
			// ProviderException.
			if(!cardAuthenticator.authenticate(CardOperation.KEY_PAIR_GENERATE, "")) {				
				throw new LoginException("Authentication failed");
			}

			// Generate a keypair
			KeyRecordPair generatedData = currentCard.createSecurityObject(alias,
					KeyAlgorithm.fromPrivateBits(family, false, keySize));
			// The alias is recorded only after the card has created both objects, so a failed
			// creation leaves the list unchanged.
			aliases.add(alias);
			
			logger.debug(
					"Public key id: 0x" + Integer.toHexString(generatedData.getPublicRecord().getKeyRef())
					+ " - Private key id: 0x" + Integer.toHexString(generatedData.getPrivateRecord().getKeyRef()));

			// Only the private key carries the alias; the public key wraps just its record.
			return new KeyPair(new KeyRecordPublicKey(generatedData.getPublicRecord()),
					new KeyRecordPrivateKey(generatedData.getPrivateRecord(), alias));
		} catch (GenericServiceException | LoginException | NoSuchAlgorithmException e) {
			// generateKeyPair cannot declare checked exceptions, so these are wrapped; unchecked
			// ones such as the IllegalStateException above pass through as they are.
			throw new ProviderException("Unable to generate keypair", e);
		}
	}

	@Override
	public void initialize(int keySize, SecureRandom random) {
		validateKeySize(keySize);
		this.keySize = keySize;
		// Each call picks a fresh alias from the label. The SecureRandom is not used, because the
		// card generates the key.
		this.alias = EncodingUtils.uniqueName(new HashSet<>(aliases), label);
	}

	@Override
	public void initialize(AlgorithmParameterSpec params, SecureRandom random)
			throws InvalidAlgorithmParameterException {
		// An ECGenParameterSpec supplies both the alias and the size, and its alias is used as
		// given without a check against aliases.
		if (params instanceof ECGenParameterSpec) {
			ECGenParameterSpec ecParams = (ECGenParameterSpec) params;
			this.alias = ecParams.getAlias();
			this.keySize = ecParams.getBitLength();
		} else if (params instanceof ECParameterSpec) {
			this.alias = EncodingUtils.uniqueName(new HashSet<>(aliases), label);
			// The size is the bit length of the curve order: an order of 256 bits gives keySize
			// 256.
			this.keySize = ((ECParameterSpec)params).getOrder().bitLength();
		}  else {
			throw new InvalidAlgorithmParameterException("Params must be instance of ECParameterSpec");
		}
		// Validation runs after the fields are assigned, so a rejected size has already replaced
		// keySize and alias.
		validateKeySize(keySize);
	}

}
