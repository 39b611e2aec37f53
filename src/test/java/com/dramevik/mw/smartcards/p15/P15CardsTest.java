/*
 * Drives the reader tracker end to end against a MemoryCard that holds a PKCS#15 application. The
 * tests run under Robolectric so the terminal factory gets an application context. setUp builds a
 * factory and a ReaderTracker over it. open inserts the card into the reader's library, connects
 * and selects the application, and only after that are authenticate, sign and readFile called.
 * card builds the whole file system from the small DER helpers tlv, cat, path and fid and
 * registers the PIN, the PUK and the private key, so each test changes only the PrKDF entry, the
 * FCP form or one added file. Signatures and file contents come back as hex in StringBuilders and
 * are checked with the JCA against the key pair generated for the test.
 */
package com.dramevik.mw.smartcards.p15;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import app.card.aid.KnownAids;
import app.card.exception.SimpleCardException;
import app.crypto.keys.KeyComponents;
import app.crypto.util.HexUtil;
import app.p15.P15CertificateRecord;
import app.p15.P15PublicKeyRecord;
import app.reader.terminal.AndroidCardTerminals;
import app.smartcard.terminal.TerminalFactory;
import app.smartcard.terminal.TerminalFactoryProvider;
import app.smartcard.terminal.TerminalType;
import card.event.LoggingCardListener;
import card.monitor.ReaderTracker;
import com.dramevik.mdw.standin.MemoryCard;
import com.dramevik.mw.smartcards.p15.ias.IASSmartcard;
import com.dramevik.mw.smartcards.p15.oic.OICSmartcard;
import sc.status.StatusHolder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.util.Arrays;
import java.util.Date;
import java.util.Set;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.TBSCertificate;
import org.bouncycastle.asn1.x509.Time;
import org.bouncycastle.asn1.x509.V3TBSCertificateGenerator;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The connector's PKCS#15 card types as the commands use them (the reader tracker): a PKCS#15
 * card (EF.DIR, EF.OD, EF.CIAInfo, AODF with a PIN and its PUK, PrKDF with the key, CDF with its
 * certificate) in the ID Screen reader, opened as IAS (EC key) or OIC (RSA key), its certificate
 * read, the PIN verified and a signature made by the card's key.
 */
@RunWith(RobolectricTestRunner.class)
public class P15CardsTest {

    /**
     * The tracker keys its readers by this name, taken from the terminal type's description.
     */
    static final String READER = TerminalType.IDSCREEN.description;
    static final byte[] DATA = "to be signed".getBytes(StandardCharsets.US_ASCII);

    TerminalFactory factory;
    ReaderTracker tracker;

    @Before
    public void setUp() {
        // The factory is built per test with a LoggingCardListener for card events; open later
        // casts its terminals to reach the reader's card library.
        factory = TerminalFactoryProvider.getTerminalFactory(RuntimeEnvironment.getApplication(), "IDSCREEN", new LoggingCardListener());
        tracker = new ReaderTracker(factory);
    }

    @Test
    public void iasCardReadsItsCertificateAndSignsOnceThePinIsVerified() throws Exception {
        // A fresh P-256 pair per test: the card signs with its private half, and verifies checks
        // with the public half.
        KeyPair pair = pair("EC");
        byte[] aid = KnownAids.cardManagerAid.bytes;
        // PIN and key reference are both 0x81 here, so the PUK sits at 0x82; the EC PrKDF entry is
        // the one tagged A0.
        open(card(aid, pair, 0x81, 0x81, ecKey(0x81)), aid);
        // After selection the tracker holds, per reader, a pair whose second element is the card
        // type it chose for this AID.
        IASSmartcard ias = (IASSmartcard) tracker.readers.get(READER).second;

        // The credential and key maps are checked only after authenticate, the call that reads the
        // card's content, as a later test also relies on.
        assertTrue(tracker.authenticate(READER, (byte) 0x81, "PIN", "1234"));
        // the AODF's PIN and PUK, the PrKDF's key
        String application = " [" + HexUtil.bytesToHex(aid) + "]";
        assertEquals(Set.of("PIN" + application, "PUK" + application), ias.credentials.keySet());
        // The key pair's name adds the curve and its size to the PrKDF label "Signature".
        assertEquals(Set.of("Signature - P256 256 bits" + application), ias.keyPairs.keySet());
        // keyReferences is looked up by the CDF label, and the certificate read through that entry
        // must carry the generated public key.
        assertEquals(pair.getPublic(), certificate(ias.keyReferences.get("Signature certificate")).getPublicKey());
        // The card signs DATA with key 0x81, and the JCA verifies the result with the pair's
        // public key.
        assertTrue(verifies("SHA256withECDSA", pair, sign("SHA256withECDSA", (byte) 0x81)));
    }

    @Test
    public void oicCardReadsItsCertificateAndSignsOnceThePinIsVerified() throws Exception {
        KeyPair pair = pair("RSA");
        byte[] aid = KnownAids.applicationAid.bytes;
        // Only the OIC variant calls compactFcp, here with 8 zero bytes; its PIN 0x01 and key 0x02
        // differ, and the RSA PrKDF entry is a plain SEQUENCE.
        open(card(aid, pair, 0x01, 0x02, rsaKey(0x02)).compactFcp(new byte[8]), aid);
        OICSmartcard oic = (OICSmartcard) tracker.readers.get(READER).second;

        assertTrue(tracker.authenticate(READER, (byte) 0x01, "PIN", "1234"));
        assertEquals(pair.getPublic(), certificate(oic.keyReferences.get("Signature certificate")).getPublicKey());
        assertTrue(verifies("SHA256withRSA", pair, sign("SHA256withRSA", (byte) 0x02)));
    }

    @Test
    public void aPublicKeyGivenDirectlyInThePuKDFKeepsItsValue() throws Exception {
        KeyPair pair = pair("RSA");
        RSAPublicKey key = (RSAPublicKey) pair.getPublic();
        byte[] aid = KnownAids.applicationAid.bytes;
        // A PuKDF entry of a direct RSA key: common and key attributes with reference 2, then
        // under A1 an A0 holding modulus and exponent as INTEGERs, and the size INTEGER 0800,
        // which is 2048.
        byte[] pukd = tlv(0x30, common(), keyAttributes(0x02), tlv(0xA1, tlv(0x30, tlv(0xA0,
                tlv(0x30, tlv(0x02, key.getModulus().toByteArray()), tlv(0x02, key.getPublicExponent().toByteArray()))), tlv(0x02, 0x08, 0x00))));
        // EF.OD 5031 is written again with a fourth entry, A1 pointing at 4404, and the following
        // file call supplies that PuKDF.
        open(card(aid, pair, 0x01, 0x02, rsaKey(0x02)).compactFcp(new byte[8])
                .file(fid(0x5031), cat(tlv(0xA8, path(0x4401)), tlv(0xA0, path(0x4402)), tlv(0xA4, path(0x4403)), tlv(0xA1, path(0x4404))))
                .file(fid(0x4404), pukd), aid);
        OICSmartcard oic = (OICSmartcard) tracker.readers.get(READER).second;

        // the PIN's credential lookup reads the card's content
        assertTrue(tracker.authenticate(READER, (byte) 0x01, "PIN", "1234"));
        // Exactly one public key record is parsed from the PuKDF.
        assertEquals(1, oic.publicKeys.size());
        P15PublicKeyRecord record = (P15PublicKeyRecord) oic.publicKeys.values().iterator().next();
        // toByteArray keeps a sign byte, and a 2048-bit modulus has its top bit set, so the
        // expected value is 257 bytes with a leading 00; the record must hold those bytes
        // unchanged.
        assertArrayEquals(key.getModulus().toByteArray(), record.components.get(KeyComponents.KeyComponent.publicModulus));
        assertArrayEquals(key.getPublicExponent().toByteArray(), record.components.get(KeyComponents.KeyComponent.publicExponent));
    }

    @Test
    public void wrongOrOverlongPinsAndSigningBeforeThePinAreRefused() throws Exception {
        KeyPair pair = pair("EC");
        byte[] aid = KnownAids.cardManagerAid.bytes;
        open(card(aid, pair, 0x81, 0x81, ecKey(0x81)), aid);

        // no PIN yet: the card refuses the signature
        assertFalse(tracker.sign(READER, "SHA256withECDSA", (byte) 0x81, DATA, new StringBuilder()));
        // a wrong PIN: two tries left, the card's status word is kept
        assertFalse(tracker.authenticate(READER, (byte) 0x81, "PIN", "4321"));
        // The tracker leaves the card's status word in the StatusHolder singleton, where this test
        // reads it after the failed try.
        assertEquals(0x63C2, StatusHolder.getInstance().status.current.code);
        // longer than the AODF's maxLength (8): refused before the card counts a try
        assertFalse(tracker.authenticate(READER, (byte) 0x81, "PIN", "123456789"));
        IASSmartcard ias = (IASSmartcard) tracker.readers.get(READER).second;
        // Credentials are keyed by label plus the current application name in brackets; the count
        // is still 2 after the overlong PIN.
        assertEquals(2, ias.getPinAttempts(ias.credentials.get("PIN [" + ias.currentAppName + "]")));
    }

    @Test
    public void fcpsMissingWhatTheCardTypeNeedsAreRefused() throws Exception {
        byte[] aid = KnownAids.cardManagerAid.bytes;
        // An application with an empty FCI and no PKCS#15 files is enough to obtain the IAS
        // instance whose parseFileSize is under test.
        open(new MemoryCard().application(aid, new byte[] {0x6F, 0x00}), aid);
        IASSmartcard ias = (IASSmartcard) tracker.readers.get(READER).second;
        // An OIC instance over the same transport, so both parsers are tried on identical input
        // without reopening the card.
        OICSmartcard oic = new OICSmartcard(ias.getTransport());
        // size, descriptor, identifier and security attributes
        byte[] full = HexUtil.hexToBytes("621380020123820101830201018A0105A1038C0100");
        // The size is the value of the 80 object, 0123, so 0x123.
        assertEquals(0x123, ias.parseFileSize(full));
        // without the security attributes (A1)
        assertThrows(SimpleCardException.class, () -> ias.parseFileSize(HexUtil.hexToBytes("6211800201238201018302010188010A8A0105")));
        // the IAS form is not the 0x17 bytes of size, descriptor, identifier and access conditions
        assertThrows(SimpleCardException.class, () -> oic.parseFileSize(full));
        // 4 + 3 + 4 + 10 bytes of objects make 0x15 of content, 0x17 with the 62 tag and its
        // length byte.
        assertEquals(0x123, oic.parseFileSize(HexUtil.hexToBytes("621580020123820101830201018608" + "0000000000000000")));
        // 0x17 bytes of four objects, but another one (85) in place of the access conditions
        assertThrows(SimpleCardException.class, () -> oic.parseFileSize(HexUtil.hexToBytes("621580020123820101830201018508" + "0000000000000000")));
    }

    void open(MemoryCard card, byte[] aid) {
        ((AndroidCardTerminals) factory.getTerminals()).idScreenReader.library.insertCard(card);
        // Only the boolean results are checked; the builders are not read.
        assertTrue(tracker.connect(READER, new StringBuilder()));
        // The AID is passed to selectApplication as hex.
        assertTrue(tracker.selectApplication(READER, HexUtil.bytesToHex(aid), new StringBuilder()));
    }

    byte[] sign(String algorithm, byte keyId) {
        StringBuilder signature = new StringBuilder();
        // The card's signature comes back as hex in the builder and is turned into bytes for
        // verification.
        assertTrue(tracker.sign(READER, algorithm, keyId, DATA, signature));
        return HexUtil.hexToBytes(signature.toString());
    }

    /** The certificate's file, read through the connector at the path of its CDF entry. */
    X509Certificate certificate(Object record) throws Exception {
        // Follows the CDF entry's indirect reference down to its path bytes, 3F00C001 as card
        // writes them.
        byte[] path = ((P15CertificateRecord) record).keyRecord.dataObject.typeAttributes.value.indirectRef.path.efidOrTagChoice.efidOrPath.value;
        StringBuilder file = new StringBuilder();
        assertTrue(tracker.readFile(READER, path, false, file));
        // The file's hex is turned back into bytes and parsed as a DER X.509 certificate.
        return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(HexUtil.hexToBytes(file.toString())));
    }

    static boolean verifies(String algorithm, KeyPair pair, byte[] signature) throws Exception {
        Signature verifier = Signature.getInstance(algorithm);
        verifier.initVerify(pair.getPublic());
        verifier.update(DATA);
        return verifier.verify(signature);
    }

    static KeyPair pair(String algorithm) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance(algorithm);
        // EC uses the named curve secp256r1; any other algorithm gets a 2048-bit key size, which
        // suits the RSA calls made here.
        if (algorithm.equals("EC")) {
            generator.initialize(new ECGenParameterSpec("secp256r1"));
        } else {
            generator.initialize(2048);
        }
        return generator.generateKeyPair();
    }

    /** The PKCS#15 application: its PIN (1234, 3 tries) and PUK under pinReference and pinReference + 1. */
    static MemoryCard card(byte[] aid, KeyPair pair, int pinReference, int keyReference, byte[] prkd) throws Exception {
        // The application has an FCI of 6F 00; EF.DIR 2F00 names the AID with the label PKCS15,
        // EF.OD 5031 points to AODF, PrKDF and CDF at 4401 to 4403 under tags A8, A0 and A4, and
        // 5032 holds a minimal CIAInfo.
        return new MemoryCard().application(aid, new byte[] {0x6F, 0x00})
                .file(fid(0x2F00), tlv(0x61, tlv(0x4F, aid), tlv(0x50, ascii("PKCS15"))))
                .file(fid(0x5031), cat(tlv(0xA8, path(0x4401)), tlv(0xA0, path(0x4402)), tlv(0xA4, path(0x4403))))
                .file(fid(0x5032), tlv(0x30, tlv(0x02, 0), tlv(0x03, 0)))
                // PIN: local, initialized, needs padding; PUK: the same and unblocking password (7 flag bits)
                .file(fid(0x4401), cat(pwd("PIN", 1, 2, 0x4C, pinReference), pwd("PUK", 2, 1, 0x4E, pinReference + 1)))
                .file(fid(0x4402), prkd)
                .file(fid(0xC001), certificate(pair))
                .file(fid(0x4403), tlv(0x30, tlv(0x30, tlv(0x0C, ascii("Signature certificate"))), tlv(0x30, tlv(0x04, 0x45)),
                        tlv(0xA1, tlv(0x30, tlv(0x30, tlv(0x04, 0x3F, 0x00, 0xC0, 0x01))))))
                .pin(pinReference, padded("1234"), 3).pin(pinReference + 1, padded("12345678"), 3)
                .key(keyReference, pair.getPrivate(), pinReference);
    }

    /** The key's common attributes: label, private, its PIN (authId 01), PSO signature under that PIN. */
    static byte[] common() {
        // Its authId 01 matches the PIN entry written with authId 1, which ties the key to that
        // PIN rather than to the PUK.
        return tlv(0x30, tlv(0x0C, ascii("Signature")), tlv(0x03, 0x07, 0x80), tlv(0x04, 0x01),
                tlv(0x30, tlv(0x30, tlv(0x03, 0x02, 0x04), tlv(0x04, 0x01))));
    }

    /** Key attributes: iD 45, usage sign and non-repudiation, the key reference. */
    static byte[] keyAttributes(int reference) {
        // The reference is written as INTEGER 00 nn, so a value such as 0x81 stays positive
        // instead of reading as a negative one-byte INTEGER.
        return tlv(0x30, tlv(0x04, 0x45), tlv(0x03, 0x06, 0x20, 0x40), tlv(0x02, 0x00, reference));
    }

    /** A PrKDF entry of a P-256 key. */
    static byte[] ecKey(int reference) {
        return tlv(0xA0, common(), keyAttributes(reference), tlv(0xA1, tlv(0x30, path(0x0001),
                tlv(0x30, tlv(0x06, 0x2A, 0x86, 0x48, 0xCE, 0x3D, 0x03, 0x01, 0x07)))));
    }

    /** A PrKDF entry of a 2048-bit RSA key. */
    static byte[] rsaKey(int reference) {
        // It has the same path 0001 as the EC entry, with the key size 0800 in place of a curve.
        return tlv(0x30, common(), keyAttributes(reference), tlv(0xA1, tlv(0x30, path(0x0001), tlv(0x02, 0x08, 0x00))));
    }

    /** An AODF password entry: ASCII numeric, 4 to 8 digits stored on 8 bytes padded with FF. */
    static byte[] pwd(String label, int authId, int unusedBits, int flags, int reference) {
        // The reference is written as 80 00 nn for the same reason as the key reference, and the
        // FF byte is the pad value that padded() uses.
        return tlv(0x30, tlv(0x30, tlv(0x0C, ascii(label))), tlv(0x30, tlv(0x04, authId)),
                tlv(0xA1, tlv(0x30, tlv(0x03, unusedBits, flags), tlv(0x0A, 1), tlv(0x02, 4), tlv(0x02, 8),
                        tlv(0x02, 8), tlv(0x80, 0x00, reference), tlv(0x04, 0xFF))));
    }

    /** A self-signed X.509 certificate of the pair (also used by SEAuthProviderTest). */
    public static byte[] certificate(KeyPair pair) throws Exception {
        // The signature algorithm follows the key: ECDSA with SHA-256 for EC, and RSA with SHA-256
        // and NULL parameters otherwise.
        boolean ec = pair.getPublic().getAlgorithm().equals("EC");
        AlgorithmIdentifier algorithm = ec ? new AlgorithmIdentifier(X9ObjectIdentifiers.ecdsa_with_SHA256)
                : new AlgorithmIdentifier(PKCSObjectIdentifiers.sha256WithRSAEncryption, DERNull.INSTANCE);
        V3TBSCertificateGenerator tbs = new V3TBSCertificateGenerator();
        tbs.setSerialNumber(new ASN1Integer(1));
        tbs.setIssuer(new X500Name("CN=Holder"));
        tbs.setSubject(new X500Name("CN=Holder"));
        tbs.setStartDate(new Time(new Date(0)));
        tbs.setEndDate(new Time(new Date(4102444800000L)));
        tbs.setSignature(algorithm);
        // The public key's X.509 encoding is parsed straight into the SubjectPublicKeyInfo.
        tbs.setSubjectPublicKeyInfo(SubjectPublicKeyInfo.getInstance(pair.getPublic().getEncoded()));
        TBSCertificate body = tbs.generateTBSCertificate();
        Signature signer = Signature.getInstance(ec ? "SHA256withECDSA" : "SHA256withRSA");
        signer.initSign(pair.getPrivate());
        signer.update(body.getEncoded());
        // The TBS body is signed with the pair's own private key, so issuer and subject match, and
        // is joined with the algorithm and the signature bit string into the certificate SEQUENCE.
        return new DERSequence(new ASN1Encodable[] {body, algorithm, new DERBitString(signer.sign())}).getEncoded();
    }

    static byte[] padded(String pin) {
        byte[] value = Arrays.copyOf(ascii(pin), 8);
        // For example, 1234 becomes 31 32 33 34 followed by four FF bytes.
        Arrays.fill(value, pin.length(), 8, (byte) 0xFF);
        return value;
    }

    public static byte[] path(int fid) {
        // For example, 4401 gives 30 04 04 02 44 01.
        return tlv(0x30, tlv(0x04, fid >> 8, fid & 0xFF));
    }

    public static byte[] fid(int fid) {
        // High byte, then low byte; each cast keeps only the low 8 bits.
        return new byte[] {(byte) (fid >> 8), (byte) fid};
    }

    public static byte[] ascii(String s) {
        return s.getBytes(StandardCharsets.US_ASCII);
    }

    public static byte[] tlv(int tag, int... value) {
        byte[] bytes = new byte[value.length];
        for (int i = 0; i < value.length; i++) {
            // Each int keeps only its low byte, so callers can write 0xC0 or 0xFF without casts.
            bytes[i] = (byte) value[i];
        }
        return tlv(tag, bytes);
    }

    public static byte[] tlv(int tag, byte[]... parts) {
        // The tag is written as a single byte, so only one-byte tags such as 30, A1 or 0C can be
        // built here.
        byte[] value = cat(parts);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(tag);
        // DER length: up to 7F in one byte, 80 to FF as 81 nn, longer as 82 hh ll; e.g. 300
        // becomes 82 01 2C.
        if (value.length > 0xFF) {
            out.write(0x82);
            out.write(value.length >> 8);
        } else if (value.length > 0x7F) {
            out.write(0x81);
        }
        // write(int) keeps the low eight bits, which gives the short length itself or the last
        // byte of a long form.
        out.write(value.length);
        out.write(value, 0, value.length);
        return out.toByteArray();
    }

    /**
     * Joins the parts in order; tlv uses it to place several nested objects in one value.
     */
    public static byte[] cat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }
}
