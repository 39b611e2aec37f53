/*
 * Checks a user's right to run a card operation by asking the card which credential the operation
 * needs and then verifying that credential. The constructor chooses the credential type once from
 * the provider's "Property.auth type" entry, and each method passes that type to performOperation.
 * authenticate collects the password through the provider's login using a PasswordCallbackHandler,
 * then verifies the credential signature with it. checkStatus only asks the card to verify the
 * credential.
 */
package com.dramevik.mdw.provider;

import com.dramevik.mdw.credential.Credential;
import com.dramevik.mdw.file.crt.ByteUtils;
import com.dramevik.mdw.card.CardApi;
import com.dramevik.mdw.card.CardOperation;
import com.dramevik.mdw.exception.CredentialLockedException;
import com.dramevik.mdw.exception.GenericServiceException;

import java.security.AuthProvider;

import javax.security.auth.login.LoginException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SmartCardAuthenticator {

	private static final Logger log = LoggerFactory.getLogger(SmartCardAuthenticator.class);

	private AuthProvider provider;

	private CardApi smartcard;

	private Credential.CredentialType authType;

	public SmartCardAuthenticator(AuthProvider provider, CardApi abstractCard) {
		this.provider = provider;
		this.smartcard = abstractCard;
		this.authType = Credential.CredentialType.Password;
		// The type starts as Password. Only "BIO" (in any case) with secure messaging active
		// switches it to Biometric. "PIN" keeps Password without a warning. "bio" without secure
		// messaging, any other value, a non-String value or a missing key also keep Password, but
		// log a warning.
		boolean success = true;
		if (provider.containsKey("Property.auth type")
				&& provider.get("Property.auth type") instanceof String) {
			if (((String) provider.get("Property.auth type")).equalsIgnoreCase("BIO")) {
				if (smartcard.isSecureMessagingActive()) {
					this.authType = Credential.CredentialType.Biometric;
				} else {
					log.warn("Biometric authentication is not supported by smartcard.");
					success = false;
				}
			} else if (((String) provider.get("Property.auth type")).equalsIgnoreCase("PIN")) {
				// PIN keeps the default Password type
			} else {
				success = false;
			}
		} else {
			success = false;
		}
		if (!success) {
			log.warn("Provider property is missing or incorrect - Property.auth type = PIN");
		}
	}

	public final boolean authenticate(CardOperation cardOperation, String parameters) throws GenericServiceException {
		Credential cred = this.smartcard.performOperation(cardOperation, parameters, authType);

		// A null credential means there is nothing to check, so false is returned instead of an
		// exception.
		if (cred == null) {
			log.error("User authentication is not needed, or authentication type is wrong");
			return false;
		}

		boolean success = true;
		// The credential description becomes the prompt, and the handler carries the card so that
		// login can take it.
		PasswordCallbackHandler pcbh = new PasswordCallbackHandler(smartcard, cred.getDescription());
		try {
			// A null subject lets the provider also run its stored handler after this one.
			provider.login(null, pcbh);
			// The password is read from the handler's own callback, converted to bytes and checked
			// against the credential.
			success = smartcard.verifyCredentialSignature(cred, ByteUtils.charsToBytes(pcbh.getPasswordCallback().getPassword()));
		} catch (LoginException e) {
			throw new GenericServiceException("Login failed", e);
		} catch (GenericServiceException e) {
			throw new GenericServiceException("User authentication failed", e);
		}
		return success;

	}

	public final boolean hasCredential(CardOperation cardOperation, String identifier) throws GenericServiceException {
		// True whenever the card reports a credential for the operation; nothing is verified here.
		return smartcard.performOperation(cardOperation, identifier, authType) != null;
	}

	public final boolean checkStatus(CardOperation cardOperation, String parameters) throws GenericServiceException {
		Credential cred = this.smartcard.performOperation(cardOperation, parameters, authType);

		if (cred == null) {
			log.error("User authentication is not needed, or authentication type is wrong");
			return false;
		}

		try {
			// A locked credential is rethrown as an exception, while other card errors are logged
			// and reported as false.
			return smartcard.verifyCredential(cred);
		} catch (CredentialLockedException e) {
			throw new GenericServiceException("An exception occurred while checking user authentication", e);
		} catch (GenericServiceException e) {
			log.error("Error while checking user authentication status", e);
			return false;
		}
	}

}
