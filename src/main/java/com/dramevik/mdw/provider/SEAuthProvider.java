/*
 * Registers this provider's algorithm services and links login and logout to a smartcard. Each
 * constructor fills the service table through registerServices, and the nested ProviderService
 * later builds an engine class by reflection, passing it this provider and, where flagged, the
 * requested algorithm name. login runs the caller's handler and/or the stored handler over a
 * single password callback, then keeps the card found in it. logout reads that card to store its
 * credential. setCallbackHandler supplies the stored handler, so it must be set before login
 * whenever callers pass no handler.
 */
package com.dramevik.mdw.provider;

import com.dramevik.mdw.card.CardApi;
import com.dramevik.mdw.exception.GenericServiceException;
import com.dramevik.mdw.security.SEAlgorithmParametersRC2;
import com.dramevik.mdw.security.SECipher;
import com.dramevik.mdw.security.SECipherRC2;
import com.dramevik.mdw.security.SEECDHKeyAgreement;
import com.dramevik.mdw.security.SEECDSAKeyPairGenerator;
import com.dramevik.mdw.security.SEKeyFactory;
import com.dramevik.mdw.security.SEKeyStore;
import com.dramevik.mdw.security.SERSAKeyPairGenerator;
import com.dramevik.mdw.security.SESecureRandom;
import com.dramevik.mdw.security.SESignature;
import com.dramevik.mdw.security.SETerminalFactory;
import com.dramevik.mdw.security.SHA224;
import com.dramevik.mdw.smartcardio.ICardTerminal;

import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.security.AuthProvider;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.util.Collections;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.LoginException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SEAuthProvider extends AuthProvider implements Serializable, Cloneable {

	private static final Logger log = LoggerFactory.getLogger(SEAuthProvider.class);

	/**
	 * Handler set through setCallbackHandler. login uses it when the caller passes no handler, and
	 * also runs it when no subject is given.
	 */
	private CallbackHandler callbackHandler;

	/**
	 * Card taken from the callback during the last login. It is null until then, and logout does
	 * nothing while it is null.
	 */
	private CardApi smartcard;

	/**
	 * Terminal given to the second constructor. It stays null with the no-argument constructor.
	 */
	private ICardTerminal cardTerminal;

	public SEAuthProvider() {
		// The name, version and info passed here match what the getName, getVersion and getInfo
		// overrides return.
		super("IDProvider", 2.101, "DRAMEVIK Java Security Provider");
		registerServices();
		log.info(getName() + " - Version " + Double.toString(getVersion()) + " - " + getInfo());
	}

	public SEAuthProvider(ICardTerminal mySmartcardTerminal) {
		super("IDProvider", 2.101, "DRAMEVIK Java Security Provider");
		// The terminal is assigned before services are registered, although registration does not
		// read it.
		this.cardTerminal = mySmartcardTerminal;
		registerServices();
		log.info(getName() + " - Version " + Double.toString(getVersion()) + " - " + getInfo());
	}

	/**
	 * The last argument says whether the engine's constructor also takes the algorithm name.
	 * Shared classes such as SESignature and SECipher need it to know which of their many names
	 * was requested. Key factories, key pair generators, the key store and the terminal factory
	 * are built from the provider alone.
	 */
	private void registerServices() {
		putService(new ProviderService(this, "AlgorithmParameters", "RC2", SEAlgorithmParametersRC2.class.getName(),
				true));
		// The OID entry maps to the same RC2 parameters class, so a lookup by either name reaches
		// it.
		putService(new ProviderService(this, "AlgorithmParameters", "1.2.840.113549.3.2",
				SEAlgorithmParametersRC2.class.getName(), true));
		putService(new ProviderService(this, "KeyFactory", "EC", SEKeyFactory.class.getName(), false));
		putService(new ProviderService(this, "KeyFactory", "RSA", SEKeyFactory.class.getName(), false));
		putService(new ProviderService(this, "KeyPairGenerator", "RSAKeypair", SERSAKeyPairGenerator.class.getName(),
				false));
		putService(new ProviderService(this, "KeyPairGenerator", "ECDSAKeypair", SEECDSAKeyPairGenerator.class.getName(),
				false));
		putService(new ProviderService(this, "KeyStore", "SEKeystore", SEKeyStore.class.getName(), false));

		putService(new ProviderService(this, "MessageDigest", "SHA-224", SHA224.class.getName(), true));

		putService(new ProviderService(this, "SecureRandom", "DRAMEVIK-PRNG", SESecureRandom.class.getName(), true));

		putService(new ProviderService(this, "Signature", "NONEwithRSA", SESignature.class.getName(), true));
		putService(new ProviderService(this, "Signature", "SHA1withRSA", SESignature.class.getName(), true));
		putService(new ProviderService(this, "Signature", "SHA1withRSA/PSS", SESignature.class.getName(), true));
		putService(new ProviderService(this, "Signature", "SHA224withRSA", SESignature.class.getName(), true));
		putService(new ProviderService(this, "Signature", "SHA224withRSA/PSS", SESignature.class.getName(), true));
		putService(new ProviderService(this, "Signature", "SHA256withRSA", SESignature.class.getName(), true));
		putService(new ProviderService(this, "Signature", "SHA256withRSA/PSS", SESignature.class.getName(), true));
		putService(new ProviderService(this, "Signature", "SHA384withRSA", SESignature.class.getName(), true));
		putService(new ProviderService(this, "Signature", "SHA384withRSA/PSS", SESignature.class.getName(), true));
		putService(new ProviderService(this, "Signature", "SHA512withRSA", SESignature.class.getName(), true));
		putService(new ProviderService(this, "Signature", "SHA512withRSA/PSS", SESignature.class.getName(), true));
		putService(new ProviderService(this, "Signature", "MD2withRSA", SESignature.class.getName(), true));
		putService(new ProviderService(this, "Signature", "MD5withRSA", SESignature.class.getName(), true));
		putService(new ProviderService(this, "Signature", "NONEwithECDSA", SESignature.class.getName(), true));
		putService(new ProviderService(this, "Signature", "SHA1withECDSA", SESignature.class.getName(), true));
		putService(new ProviderService(this, "Signature", "SHA224withECDSA", SESignature.class.getName(), true));
		putService(new ProviderService(this, "Signature", "SHA256withECDSA", SESignature.class.getName(), true));
		putService(new ProviderService(this, "Signature", "SHA384withECDSA", SESignature.class.getName(), true));
		putService(new ProviderService(this, "Signature", "SHA512withECDSA", SESignature.class.getName(), true));

		putService(new ProviderService(this, "Cipher", "RSA/None/NoPadding", SECipher.class.getName(), true));
		putService(new ProviderService(this, "Cipher", "RSA/None/OAEPPadding", SECipher.class.getName(), true));
		putService(new ProviderService(this, "Cipher", "RSA/None/PKCS1Padding", SECipher.class.getName(), true));
		putService(new ProviderService(this, "Cipher", "RC2/CBC/NoPadding", SECipherRC2.class.getName(), true));
		// As with the parameters above, the OID is a second name for the same RC2 cipher class.
		putService(new ProviderService(this, "Cipher", "1.2.840.113549.3.2",  SECipherRC2.class.getName(), true));
		
		putService(new ProviderService(this, "KeyAgreement", "ECDH",   SEECDHKeyAgreement.class.getName(), true));

		putService(new ProviderService(this, "TerminalFactory", "SETerminalFactory", SETerminalFactory.class.getName(),
				false));

	}

	public ICardTerminal getCardTerminal() {
		return this.cardTerminal;

	}

	@Override
	public String getInfo() {
		return "DRAMEVIK Java Security Provider";
	}

	@Override
	public String getName() {
		return "IDProvider";
	}

	@Override
	public double getVersion() {
		return 2.101;
	}

	@Override
	public void login(Subject subject, CallbackHandler handler) throws LoginException {
		// A fresh callback with a blank prompt and no card. A handler such as
		// PasswordCallbackHandler copies its own callback over this slot, and that is how the card
		// reaches this method.
		Callback[] callback = new Callback[1];
		callback[0] = new SEPasswordCallback(" ", false, null);

		// Fails early when neither handler exists, since nothing could fill the callback.
		if ((handler == null) && (callbackHandler == null)) {
			throw new LoginException(
					"no password provided, and no callback handler " + "available for retrieving password");
		}

		try {

			Callback[] arrcallback = callback;

			// Both handlers can run. With a caller handler and a null subject, the caller's
			// handler fills the slot first and the stored handler then receives that result.
			if (handler != null) {
				handler.handle(arrcallback);
			}
			if (callbackHandler != null) {
				// The stored handler is used when no subject is passed or no handler was given.
				if (subject == null || handler == null) {
					callbackHandler.handle(arrcallback);
				}
			}
			// Reads the card from whatever callback is in the slot now. If no handler replaced the
			// blank one, the card becomes null.
			this.smartcard = ((SEPasswordCallback) callback[0]).getSmartcard();

		} catch (IOException exception) {
			// Both handler failures become a LoginException carrying only the cause's message.
			throw new LoginException("Unable to perform password callback " + exception.getMessage());
		} catch (UnsupportedCallbackException exception) {
			throw new LoginException("Unable to perform password callback " + exception.getMessage());
		}
	}

	@Override
	public void logout() throws LoginException {
		// Acts only when a login left a card and that card's credential map has an entry under its
		// serial number. That entry is written back through storeCredential.
		if (smartcard != null && smartcard.getCredentials().containsKey(smartcard.getSerialNumber())) {
			try {
				smartcard.storeCredential(smartcard.getCredentials().get(smartcard.getSerialNumber()));
			} catch (GenericServiceException e) {
				// Card storage errors are reported to the caller as a LoginException with the same
				// message.
				throw new LoginException(e.getMessage());
			}
		}
	}

	@Override
	public void setCallbackHandler(CallbackHandler callbackHandler) {
		this.callbackHandler = callbackHandler;
	}

	/**
	 * Service entry that creates its engine by reflection instead of by the default
	 * Provider.Service lookup.
	 */
	static final class ProviderService extends Provider.Service {

		private boolean useAlgorithm;

		ProviderService(AuthProvider provider, String type, String algorithm, String cn, boolean useAlgorithm) {
			super(provider, type, algorithm, cn, Collections.emptyList(), Collections.emptyMap());
			this.useAlgorithm = useAlgorithm;
		}

		@Override
		public final Object newInstance(Object obj) throws NoSuchAlgorithmException {
			try {
				// Loads the class through the provider's own class loader, so engine classes are
				// resolved next to the provider.
				Class<?> cls = getProvider().getClass().getClassLoader().loadClass(getClassName());
				// With useAlgorithm set, the class needs a public (AuthProvider, String)
				// constructor; for example, SESignature receives "SHA256withRSA". Otherwise it
				// needs a public (AuthProvider) constructor.
				if (useAlgorithm) {
					Constructor<?> con = cls.getConstructor(new Class[] { AuthProvider.class, String.class });
					return con.newInstance(new Object[] { (AuthProvider) getProvider(), getAlgorithm() });
				} else {
					Constructor<?> con = cls.getConstructor(new Class[] { AuthProvider.class });
					return con.newInstance(new Object[] { (AuthProvider) getProvider() });
				}
			} catch (Exception e) {
				// A class that cannot be loaded, a missing constructor or an error thrown inside
				// it all surface as NoSuchAlgorithmException, with the original exception as its
				// cause.
				throw new NoSuchAlgorithmException("Could not instantiate service", e);
			}
		}
	}
}
