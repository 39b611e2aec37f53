/*
 * Before every test, builds a PKCS#15 file system in a MemoryCard around a freshly generated EC
 * key pair and exposes it through a terminal to SEAuthProvider. It then loads the SeKeystore key
 * store. Aliases come from the PKCS#15 labels plus the EF.DIR application label, or the AID when
 * that label is absent. Signing uses a JCA Signature from the provider, with the PIN supplied by a
 * callback handler set just before each signature. Results are verified with SunEC against the
 * generated public key. Wrong PINs surface as SignatureException, with the card's exception
 * somewhere in the cause chain.
 */
package com.dramevik.mdw.provider;

import static com.dramevik.mw.smartcards.p15.P15CardsTest.ascii;
import static com.dramevik.mw.smartcards.p15.P15CardsTest.cat;
import static com.dramevik.mw.smartcards.p15.P15CardsTest.fid;
import static com.dramevik.mw.smartcards.p15.P15CardsTest.path;
import static com.dramevik.mw.smartcards.p15.P15CardsTest.tlv;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dramevik.mdw.asn1.IntegerValue3;
import com.dramevik.mdw.asn1.OctetStringValue;
import com.dramevik.mdw.asn1.UTF8Text;
import com.dramevik.mdw.card.KnownAids;
import com.dramevik.mdw.exception.CredentialLockedException;
import com.dramevik.mdw.exception.RemainingTriesException;
import com.dramevik.mdw.security.CardReaderRegistry;
import com.dramevik.mdw.security.KeyAlgorithm;
import com.dramevik.mdw.security.p15.PrivateKeyEncoder;
import com.dramevik.mdw.smartcardio.ICardTerminal;
import com.dramevik.mdw.smartcardio.TerminalFactory;
import com.dramevik.mdw.standin.MemoryCard;
import com.dramevik.mw.smartcards.p15.P15CardsTest;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.ECGenParameterSpec;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import javax.security.auth.callback.PasswordCallback;

import org.junit.Before;
import org.junit.Test;
import org.openmuc.mdw.jasn1.ber.ReverseByteArrayOutputStream;

/**
 * A PKCS#15 card (the in-memory stand-in: EF.DIR, EF.OD, EF.CIAInfo, AODF with a PIN and its PUK,
 * PrKDF with an EC key, CDF with its certificate) opened and used through the JCA provider, as the
 * app's card screens do: KeyStore "SeKeystore" loaded with the CAN, then signatures.
 */
public class SEAuthProviderTest {

	private static final String KEY = "Signature - secp256r1 256 bits [OT AWP]";
	private static final String CERTIFICATE = "Signature certificate [OT AWP]";
	private static final byte[] DATA = ascii("to be signed");

	private KeyPair pair;
	private SEAuthProvider provider;
	private KeyStore store;

	@Before
	public void openCard() throws Exception {
		// The EF.DIR record holds the AID under 4F and the label OT AWP under 50. That label is
		// the bracketed suffix of KEY and CERTIFICATE.
		openCard(tlv(0x61, tlv(0x4F, KnownAids.thirdAid.getBytes()), tlv(0x50, ascii("OT AWP"))));
	}

	/** Opens the card whose EF.DIR holds the one record given. */
	private void openCard(byte[] dirRecord) throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
		generator.initialize(new ECGenParameterSpec("secp256r1"));
		// A new key pair per card, so the certificate file and the card's private key both match
		// pair, and verifies can check against it.
		pair = generator.generateKeyPair();
		byte[] aid = KnownAids.thirdAid.getBytes();
		ReverseByteArrayOutputStream prkd = new ReverseByteArrayOutputStream(200, true);
		// The PrKDF entry has label Signature, key reference 0x81 and id 45. Reference 0x81
		// matches the key stored by key(0x81, ...), and id 45 matches the class attribute of the
		// CDF entry in 4403.
		PrivateKeyEncoder.encodePrivateKey(new UTF8Text(ascii("Signature")), new IntegerValue3(0x81),
				new OctetStringValue(new byte[] {0x45}), KeyAlgorithm.P256, true).encode(prkd);
		MemoryCard card = new MemoryCard().application(aid, new byte[] {0x6F, 0x00})
				.file(fid(0x2F00), dirRecord)
				.file(fid(0x5031), cat(tlv(0xA8, path(0x4401)), tlv(0xA0, path(0x4402)), tlv(0xA4, path(0x4403))))
				.file(fid(0x5032), tlv(0x30, tlv(0x02, 1), tlv(0x03, 0)))
				// PIN: initialized, needs padding; PUK: the same and unblocking password (7 flag bits)
				.file(fid(0x4401), cat(pwd("PIN", 1, 2, 0x0C, 2), pwd("PUK", 2, 1, 0x0E, 3)))
				.file(fid(0x4402), prkd.getArray())
				.file(fid(0xC001), P15CardsTest.certificate(pair))
				.file(fid(0x4403), tlv(0x30, tlv(0x30, tlv(0x0C, ascii("Signature certificate"))), tlv(0x30, tlv(0x04, 0x45)),
						tlv(0xA1, tlv(0x30, tlv(0x30, tlv(0x04, 0x3F, 0x00, 0xC0, 0x01))))))
				.pin(2, padded("1234"), 3).pin(3, padded("12345678"), 3)
				.key(0x81, pair.getPrivate(), 2);
		ICardTerminal terminal = TerminalFactory.getFactory(card, "VCARD").terminals().list().get(0);
		provider = new SEAuthProvider(terminal);
		provider.put("Property.auth type", "PIN");
		provider.put("Property.lock type", "CAN");
		store = KeyStore.getInstance("SeKeystore", provider);
		// The stream is null because everything is read from the card; the password is the access
		// code the card is opened with.
		store.load(null, "123456".toCharArray());
	}

	@Test
	public void listsTheKeyAndCertificateOfThePkcs15Card() throws Exception {
		// Only the key and the certificate are aliases; the PIN and PUK of the AODF do not appear
		// among them.
		assertEquals(new HashSet<>(Arrays.asList(KEY, CERTIFICATE)), new HashSet<>(Collections.list(store.aliases())));
		assertTrue(store.isKeyEntry(KEY));
		assertTrue(store.isCertificateEntry(CERTIFICATE));
		// read from its file (3F00C001)
		assertEquals(pair.getPublic(), store.getCertificate(CERTIFICATE).getPublicKey());
		// the AODF's PIN and PUK
		assertEquals(new HashSet<>(Arrays.asList("PIN [OT AWP]", "PUK [OT AWP]")),
				CardReaderRegistry.getInstance().getTerminals().get(0).getCredentials().keySet());
	}

	@Test
	public void anApplicationWithoutALabelIsNamedByItsAid() throws Exception {
		// the label of an EF.DIR record is optional
		openCard(tlv(0x61, tlv(0x4F, KnownAids.thirdAid.getBytes())));
		// Without a label, the suffix is the text of KnownAids.thirdAid.
		assertTrue(store.isKeyEntry("Signature - secp256r1 256 bits [" + KnownAids.thirdAid + "]"));
	}

	@Test
	public void signsWithTheCardsKeyOnceThePinIsGiven() throws Exception {
		assertTrue(verifies(sign("1234")));
	}

	@Test
	public void aSecondSignatureCoversOnlyTheSecondMessage() throws Exception {
		// One Signature object signs twice. sign resets it, so the second signature must verify
		// over DATA alone; if the first message carried over, verification against DATA would
		// fail.
		provider.setCallbackHandler(callbacks -> ((PasswordCallback) callbacks[0]).setPassword("1234".toCharArray()));
		Signature signer = Signature.getInstance("SHA256withECDSA", provider);
		signer.initSign((PrivateKey) store.getKey(KEY, null));
		signer.update(ascii("another message"));
		signer.sign();
		signer.update(DATA);
		assertTrue(verifies(signer.sign()));
	}

	@Test
	public void wrongPinsCountDownToABlockedPinThatSignsNoMore() throws Exception {
		try {
			sign("4321");
			fail("a wrong PIN signs nothing");
		} catch (SignatureException expected) {
			// The first wrong PIN takes the three tries down to 2.
			assertEquals(2, cause(expected, RemainingTriesException.class).getRemainingTries());
		}
		try {
			// longer than the AODF's maxLength (12): refused before the card counts a try
			sign("1234567890123");
			fail("an overlong PIN signs nothing");
		} catch (SignatureException expected) {
		}
		try {
			sign("4321");
			fail();
		} catch (SignatureException expected) {
			// The overlong PIN cost no try, so this wrong one reports 1, not 0.
			assertEquals(1, cause(expected, RemainingTriesException.class).getRemainingTries());
		}
		try {
			sign("4321");
			fail();
		} catch (SignatureException expected) {
			// The third wrong PIN blocks the credential.
			cause(expected, CredentialLockedException.class);
		}
		try {
			// Once the credential is blocked, even the right PIN fails with the locked exception.
			sign("1234");
			fail("a blocked PIN is not asked for");
		} catch (SignatureException expected) {
			cause(expected, CredentialLockedException.class);
		}
	}

	private byte[] sign(String pin) throws Exception {
		// A new handler on each call, so every signature uses its own PIN. The handler answers
		// only the first callback and casts it to PasswordCallback.
		provider.setCallbackHandler(callbacks -> ((PasswordCallback) callbacks[0]).setPassword(pin.toCharArray()));
		Signature signer = Signature.getInstance("SHA256withECDSA", provider);
		// getKey takes no password; the card PIN is asked for through the handler when signing,
		// which is where wrong PINs fail.
		signer.initSign((PrivateKey) store.getKey(KEY, null));
		signer.update(DATA);
		return signer.sign();
	}

	private boolean verifies(byte[] signature) throws Exception {
		// Verification uses SunEC, so the result does not depend on the provider under test.
		Signature verifier = Signature.getInstance("SHA256withECDSA", "SunEC");
		verifier.initVerify(pair.getPublic());
		verifier.update(DATA);
		return verifier.verify(signature);
	}

	/**
	 * Walks the cause chain from the thrown exception and returns the first link of the wanted
	 * type, since the card exception may be wrapped several levels deep. If there is none, it
	 * fails the test.
	 */
	private static <T extends Throwable> T cause(Throwable thrown, Class<T> type) {
		for (Throwable t = thrown; t != null; t = t.getCause()) {
			if (type.isInstance(t)) {
				return type.cast(t);
			}
		}
		throw new AssertionError("no " + type.getSimpleName() + " in " + thrown);
	}

	/** An AODF password entry: ASCII numeric, 4 to 12 digits stored on 12 bytes padded with FF. */
	private static byte[] pwd(String label, int authId, int unusedBits, int flags, int reference) {
		// The BIT STRING takes unusedBits and flags as given, and the [0] element carries
		// reference, which must match a pin(...) reference on the card.
		return tlv(0x30, tlv(0x30, tlv(0x0C, ascii(label))), tlv(0x30, tlv(0x04, authId)),
				tlv(0xA1, tlv(0x30, tlv(0x03, unusedBits, flags), tlv(0x0A, 1), tlv(0x02, 4), tlv(0x02, 12),
						tlv(0x02, 12), tlv(0x80, reference), tlv(0x04, 0xFF))));
	}

	private static byte[] padded(String pin) {
		// copyOf pads with zeros up to 12 bytes, and fill then overwrites from the PIN's length
		// onward with FF. For example, 1234 becomes 31 32 33 34 followed by eight FF bytes.
		byte[] value = Arrays.copyOf(ascii(pin), 12);
		Arrays.fill(value, pin.length(), 12, (byte) 0xFF);
		return value;
	}
}
