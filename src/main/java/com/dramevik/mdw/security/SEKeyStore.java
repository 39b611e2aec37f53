/*
 * Presents the card behind a provider as a JCA KeyStore. engineLoad picks the first compatible
 * card on the provider's terminal, optionally opens a session with the load password, and
 * discovers the card's content; only then does it store the CardApi that every other method
 * reaches through card(). Key entries are the aliases in the card's key map, and certificate
 * entries are aliases found only in its authenticator map. Reads build key wrappers or load
 * certificates on demand, and writes and deletions go straight to the card.
 */
package com.dramevik.mdw.security;

import com.dramevik.mdw.card.CardApi;
import com.dramevik.mdw.exception.GenericServiceException;
import com.dramevik.mdw.file.crt.ByteUtils;
import com.dramevik.mdw.provider.SEAuthProvider;
import com.dramevik.mdw.security.spec.AccessKeySpec;
import com.dramevik.mdw.smartcardio.ICardTerminal;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.AuthProvider;
import java.security.Key;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * KeyStore "SEKeystore" over the secure element of the provider's terminal: load opens the card
 * session with the password (the card's lock type, e.g. the CAN) and discovers its content; keys
 * are the card's key records, certificates the card's certificates.
 */
public class SEKeyStore extends KeyStoreSpi {

	private final AuthProvider provider;
	private CardApi card;

	public SEKeyStore(AuthProvider provider) {
		this.provider = provider;
	}

	@Override
	public void engineLoad(InputStream stream, char[] password) throws IOException, NoSuchAlgorithmException {
		// Any other AuthProvider passes a null terminal to CardReaderRegistry.
		ICardTerminal terminal = provider instanceof SEAuthProvider ? ((SEAuthProvider) provider).getCardTerminal() : null;
		try {
			java.util.List<CardApi> cards = CardReaderRegistry.getInstance().loadTerminals(terminal);
			if (cards.isEmpty()) {
				throw new IOException("No Compatible Secure Element present - Insert a Secure Element first");
			}
			CardApi current = cards.get(0);
			// A null password skips openSession, but discoverContent still runs.
			if (password != null) {
				String lockType = current.getCardType();
				// The provider property, when it holds a String, overrides the card's own type as
				// lock type; the lock type travels as the AccessKeySpec format, with an empty
				// algorithm.
				if (provider.get("Property.lock type") instanceof String) {
					lockType = (String) provider.get("Property.lock type");
				}
				if (!current.openSession(new AccessKeySpec(ByteUtils.charsToBytes(password), "", lockType))) {
					throw new IOException("Keystore password is incorrect");
				}
			}
			current.discoverContent(Boolean.TRUE.equals(provider.get("Property.file boolean")));
			// Assigned last, so a load that throws keeps any card from an earlier successful load,
			// and a failed first load leaves the store unloaded.
			card = current;
		} catch (com.dramevik.mdw.exception.CredentialValueException e) {
			throw new IOException("Keystore password is incorrect", e);
		} catch (GenericServiceException e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	private CardApi card() {
		if (card == null) {
			throw new IllegalStateException("Keystore not loaded");
		}
		return card;
	}

	@Override
	public Key engineGetKey(String alias, char[] password) {
		// The password argument is not used. Public key records become a KeyRecordPublicKey, and
		// any other record becomes a KeyRecordPrivateKey that also keeps the alias.
		KeyRecordInfo record = card().getKeys().get(alias);
		if (record == null) {
			return null;
		}
		if (record instanceof PublicKeyRecord) {
			return new KeyRecordPublicKey((PublicKeyRecord) record);
		}
		return new KeyRecordPrivateKey(record, alias);
	}

	@Override
	public Certificate engineGetCertificate(String alias) {
		// An alias unknown to both maps returns null without reading the card; a certificate that
		// fails to load also gives null rather than an exception.
		if (!card().getAuthenticators().containsKey(alias) && !card().getKeys().containsKey(alias)) {
			return null;
		}
		try {
			return card().loadCertificate(alias);
		} catch (GenericServiceException e) {
			return null;
		}
	}

	@Override
	public Certificate[] engineGetCertificateChain(String alias) {
		Certificate certificate = engineGetCertificate(alias);
		// The chain only ever holds the entry's own certificate; no issuer certificates are looked
		// up.
		return certificate == null ? null : new Certificate[] {certificate};
	}

	@Override
	public Date engineGetCreationDate(String alias) {
		return null;
	}

	@Override
	public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain)
			throws KeyStoreException {
		try {
			// Only chain[0] goes to the card as the certificate, or null for a missing or empty
			// chain; the entry password is not used.
			card().createCredential(alias, KeyComponentExtractor.fromKey(key, chain),
					chain == null || chain.length == 0 ? null : chain[0]);
		} catch (GenericServiceException e) {
			throw new KeyStoreException(e.getMessage(), e);
		}
	}

	@Override
	public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) throws KeyStoreException {
		throw new KeyStoreException("Protected keys can't be imported into the secure element");
	}

	@Override
	public void engineSetCertificateEntry(String alias, Certificate cert) throws KeyStoreException {
		throw new KeyStoreException("A certificate goes on the card with its key (setKeyEntry)");
	}

	@Override
	public void engineDeleteEntry(String alias) throws KeyStoreException {
		try {
			// The cards name their key deletion createFile and their certificate deletion removeKey.
			boolean deleted = engineIsKeyEntry(alias) ? card().createFile(alias) : card().removeKey(alias);
			if (!deleted) {
				throw new KeyStoreException("Unable to delete " + alias);
			}
		} catch (GenericServiceException e) {
			throw new KeyStoreException(e.getMessage(), e);
		}
	}

	private Set<String> aliases() {
		// Rebuilt on every call from the card's current maps, key aliases first and then
		// authenticator aliases; an alias in both maps is counted once.
		Set<String> aliases = new LinkedHashSet<>(card().getKeys().keySet());
		aliases.addAll(card().getAuthenticators().keySet());
		return aliases;
	}

	@Override
	public Enumeration<String> engineAliases() {
		return Collections.enumeration(aliases());
	}

	@Override
	public boolean engineContainsAlias(String alias) {
		return aliases().contains(alias);
	}

	@Override
	public int engineSize() {
		return aliases().size();
	}

	@Override
	public boolean engineIsKeyEntry(String alias) {
		return card().getKeys().containsKey(alias);
	}

	@Override
	public boolean engineIsCertificateEntry(String alias) {
		return !engineIsKeyEntry(alias) && card().getAuthenticators().containsKey(alias);
	}

	@Override
	public String engineGetCertificateAlias(Certificate cert) {
		// Loads each alias's certificate from the card in turn until one equals cert, so the cost
		// grows with the number of entries.
		for (String alias : aliases()) {
			if (cert.equals(engineGetCertificate(alias))) {
				return alias;
			}
		}
		return null;
	}

	@Override
	public void engineStore(OutputStream stream, char[] password) {
		// The entries live on the card: there is nothing to write.
	}
}
