/*
 * Round-trips hand-built DER bytes through the ASN.1 model classes: each test parses a hex
 * constant, checks the fields it expects, and re-encodes the object to compare with the original
 * bytes. roundTrip is the shared path, with hex turning the constants into bytes and encode
 * writing objects back through jasn1's reverse stream. Further tests drop optional parts, swap
 * CHOICE tags to reach other alternatives, and corrupt tags or remove mandatory fields so that
 * decoding throws IOException.
 */
package app.asn1.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.junit.Test;
import org.openmuc.jasn1.ber.ReverseByteArrayOutputStream;
import org.openmuc.jasn1.ber.types.BerType;

/**
 * Decodes the DER structures that the connector reads from cards (EF.CardAccess PACE infos, a
 * PKCS#15 private key entry, a card verifiable certificate entry) and encodes them back.
 */
public class CardStructuresTest {

	// SET { PACEInfo { id-PACE-ECDH-GM-AES-CBC-CMAC-128, version 2, parameterId 13 } }
	private static final String CARD_ACCESS = "3114" + "3012" + "060a04007f00070202040202" + "020102" + "02010d";

	// PrKDF entry: privateRSAKey { common { label "Sign", flags private, authId 01, access rules
	// { {read, authId 01}, {update, or {authId 01, authId 02}} } }, key { iD 45, usage,
	// keyReference 1 }, [1] { path 3F00, modulusLength 2048 } }
	private static final String PRKD_ENTRY = "3042"
			+ "3026" + "0c045369676e" + "03020780" + "040101"
			+ "3017" + "3007" + "03020780" + "040101" + "300c" + "03020740" + "a206" + "040101" + "040102"
			+ "300a" + "040145" + "03020520" + "020101"
			+ "a10c" + "300a" + "30040402" + "3f00" + "02020800";

	// CDF entry: cvCertificate [5] { common { label "CVCA" }, { iD 46 }, [1] { path C000, CAR
	// "DECVCA00" } }
	private static final String CV_ENTRY = "a521"
			+ "3006" + "0c0443564341"
			+ "3003" + "040146"
			+ "a112" + "3010" + "30040402c000" + "04084445435643413030";

	/**
	 * Reads two hex characters per byte, so "3f00" gives 0x3F, 0x00; an odd trailing character is
	 * dropped and a non-hex pair throws NumberFormatException.
	 */
	private static byte[] hex(String s) {
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		}
		return b;
	}

	/**
	 * jasn1 writes from the end of the buffer backwards; the stream starts at 256 bytes and grows
	 * as needed because of the true flag, and getArray returns just the written bytes.
	 */
	private static byte[] encode(BerType value) throws IOException {
		ReverseByteArrayOutputStream os = new ReverseByteArrayOutputStream(256, true);
		value.encode(os);
		return os.getArray();
	}

	private static <T extends BerType> T roundTrip(T value, String der) throws IOException {
		byte[] bytes = hex(der);
		// decode returns the count of bytes it consumed, so equality with the input length proves
		// nothing was left unread; the re-encode check then proves decoding lost no field.
		assertEquals(bytes.length, value.decode(new ByteArrayInputStream(bytes)));
		assertArrayEquals(bytes, encode(value));
		return value;
	}

	@Test
	public void paceInfoOfCardAccessDecodesAndEncodesBack() throws IOException {
		SecurityInfos infos = roundTrip(new SecurityInfos(), CARD_ACCESS);
		assertEquals(1, infos.elements.size());
		assertEquals("0.4.0.127.0.7.2.2.4.2.2", infos.elements.get(0).protocol.toString());

		// substring(4) drops the four hex characters of the SET's tag and length, leaving the lone
		// inner SEQUENCE to decode on its own.
		ChipAuthenticationInfo pace = roundTrip(new ChipAuthenticationInfo(), CARD_ACCESS.substring(4));
		assertEquals(2, pace.version.intValue());
		assertEquals(13, pace.parameterId.intValue());
	}

	@Test
	public void privateKeyEntryDecodesAndEncodesBack() throws IOException {
		PrivateKeyChoice entry = roundTrip(new PrivateKeyChoice(), PRKD_ENTRY);
		PrivateRsaKeyObject key = entry.getRsaKey();
		assertEquals("Sign", key.getCommonObjectAttributes().getLabel().toString());
		assertArrayEquals(new byte[] {0x45}, key.getClassAttributes().id.value);
		assertEquals(1, key.getClassAttributes().getKeyReference().intValue());
		assertEquals(2048, key.getTypeAttributes().getModulusLength().intValue());

		// the access rules: the first one is granted by one PIN, the second by either of two
		CommonObjectAttributes.AccessControlRules rules = key.getCommonObjectAttributes().getAccessControlRules();
		assertArrayEquals(new byte[] {1}, rules.getRules().get(0).securityCondition.authId.value);
		// This rule's condition is a CHOICE holding the or alternative, so its authId alternative
		// stays unset and the authIds sit in opOr's items.
		AccessCondition or = rules.getRules().get(1).securityCondition;
		assertNull(or.authId);
		assertEquals(2, or.opOr.items.size());
		assertArrayEquals(new byte[] {2}, or.opOr.items.get(1).authId.value);
	}

	@Test
	public void cvCertificateEntryDecodesAndEncodesBack() throws IOException {
		CertificateType entry = roundTrip(new CertificateType(), CV_ENTRY);
		assertNotNull(entry.cvCertificate);
		assertArrayEquals(new byte[] {0x46}, entry.cvCertificate.classAttributes.iD.value);
		ValueWithAuthorityRef cv = entry.cvCertificate.typeAttributes;
		// The path sits three levels down: the indirect value, then its path, then the efidOrPath
		// choice.
		assertArrayEquals(hex("c000"), cv.value.getIndirect().getPath().getEfidOrTagChoice().getEfidOrPath().value);
		assertEquals("DECVCA00", new String(cv.authorityReference.value));
	}

	@Test
	public void optionalFieldsMayBeLeftOut() throws IOException {
		// PACEInfo without parameterId
		ChipAuthenticationInfo pace = roundTrip(new ChipAuthenticationInfo(), "300f" + "060a04007f00070202040202" + "020102");
		// The SEQUENCE length falls from 0x12 to 0x0f by the three bytes of the dropped INTEGER,
		// and the re-encode check shows that an absent optional field is written back absent.
		assertNull(pace.parameterId);

		// CV certificate entry without the authority reference
		CertificateType entry = roundTrip(new CertificateType(), "a517" + "3006" + "0c0443564341" + "3003" + "040146"
				+ "a108" + "3006" + "30040402c000");
		// Each enclosing length shrinks by the ten bytes of the removed OCTET STRING: 0x21 to 0x17
		// outside, 0x12 to 0x08 and 0x10 to 0x06 within.
		assertNull(entry.cvCertificate.typeAttributes.authorityReference);
	}

	@Test
	public void otherEntryKindsDecodeAndEncodeBack() throws IOException {
		// AlgorithmIdentifier { sha-1, NULL }
		roundTrip(new GenericSecretKeyAttributes(), "3009" + "06052b0e03021a" + "0500");
		// authentication key { common { label "Key1" }, { authId 01 }, [1] { authKeyId 02 } }
		roundTrip(new ExternalAuthObject(), "3014" + "30060c044b657931" + "3003040101" + "a105" + "3003040102");
		// pgpCertificate [2] and wtlsCertificate [3] entries, laid out as the CV one
		String entry = "3006" + "0c0443564341" + "3003" + "040146" + "a108" + "3006" + "30040402c000";
		// Only the outer context tag differs from the CV entry, [2] here and [3] below, and that
		// tag alone picks the alternative that gets filled; 0x17 is the 23 bytes of the shared
		// body.
		assertNotNull(roundTrip(new CertificateType(), "a217" + entry).pgpCertificate);
		assertNotNull(roundTrip(new CertificateType(), "a317" + entry).wtlsCertificate);
	}

	/**
	 * Both decode and encode report these failures as IOException, which assertThrows demands in
	 * each case.
	 */
	@Test
	public void choicesRejectUnknownAlternatives() {
		// no certificate type [7]
		assertThrows(IOException.class, () -> new CertificateType().decode(new ByteArrayInputStream(hex("a7023000"))));
		// a security condition that is none of always, authId or or
		assertThrows(IOException.class, () -> new AccessCondition().decode(new ByteArrayInputStream(hex("020101"))));
		// an empty CHOICE can't be encoded
		assertThrows(IOException.class, () -> encode(new AccessCondition()));
	}

	@Test
	public void wrongTagsAreRefused() {
		// PACEInfo as a SET instead of a SEQUENCE
		assertThrows(IOException.class, () -> new ChipAuthenticationInfo()
				.decode(new ByteArrayInputStream(hex("3112" + CARD_ACCESS.substring(8)))));
		// the key's iD as an INTEGER instead of an OCTET STRING
		String badId = PRKD_ENTRY.replace("300a040145", "300a020145");
		assertThrows(IOException.class, () -> new PrivateKeyChoice().decode(new ByteArrayInputStream(hex(badId))));
		// a certificate entry whose class attributes are missing
		assertThrows(IOException.class, () -> new CertificateType()
				.decode(new ByteArrayInputStream(hex("a51c" + "3006" + "0c0443564341" + "a112" + "3010" + "30040402c000" + "04084445435643413030"))));
	}
}
