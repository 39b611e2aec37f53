/*
 * Checks the codec classes for PKCS#15 authentication and certificate objects. Hex text is turned
 * into bytes by hex and decoded into an AuthObjectChoice or CertificateChoice, and the tests read
 * the decoded fields back. The object is then encoded again by encode so its bytes can be compared
 * with the input. Malformed input must make decode throw IOException instead of returning a
 * partial object.
 */
package com.dramevik.mdw.asn1;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.junit.Test;
import org.openmuc.mdw.jasn1.ber.ReverseByteArrayOutputStream;

/** The PKCS#15 structures the mdw reads from a card's EF.AODF and EF.CDF. */
public class Pkcs15ObjectsTest {

    /**
     * Drops spaces and then reads two hex digits per byte, so spacing in the constants is free. An
     * odd digit count leaves the last digit unread: "0A1" gives the one byte 0x0A.
     */
    private static byte[] hex(String s) {
        s = s.replace(" ", "");
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    private static byte[] encode(AuthObjectChoice choice) throws IOException {
        // The stream is filled from its end backwards, in the order BER encoders write (last field
        // first). 64 is only the starting size, and the true argument lets it grow, which the
        // 53-byte PIN entry needs.
        ReverseByteArrayOutputStream os = new ReverseByteArrayOutputStream(64, true);
        choice.encode(os);
        return os.getArray();
    }

    // A PIN entry of EF.AODF: label "PIN", authId 01, flags, type ascii-numeric, lengths 4/8/8,
    // reference 01, pad char FF, path 3F00 5015.
    private static final String PIN = "30 33 30 0A 0C 03 50494E 03 03 06 C0 00 30 03 04 01 01"
            + " A1 20 30 1E 03 02 04 30 0A 01 01 02 01 04 02 01 08 02 01 08 80 01 01 04 01 FF"
            + " 30 06 04 04 3F005015";

    @Test
    public void pinEntryDecodesAndEncodesToTheSameBytes() throws IOException {
        byte[] der = hex(PIN);
        AuthObjectChoice choice = new AuthObjectChoice();
        // decode returns the number of bytes it consumed. Equality with the input length shows
        // that the whole outer SEQUENCE was read and nothing was left over.
        assertEquals(der.length, choice.decode(new ByteArrayInputStream(der)));

        // getPwd gives the password alternative of the choice; its type attributes hold the
        // lengths, reference, pad char and path checked below.
        PasswordAttributes pwd = choice.getPwd().getTypeAttributes();
        assertEquals("PIN", choice.getPwd().getCommonObjectAttributes().getLabel().toString());
        assertEquals(1, pwd.getReference().intValue());
        assertEquals(4, pwd.getMinLength().intValue());
        assertEquals(8, pwd.getMaxLength().intValue());
        assertEquals(1, pwd.getPwdType().intValue());
        assertArrayEquals(hex("FF"), pwd.getPadChar().value);
        assertArrayEquals(hex("3F005015"), pwd.getPath().getEfidOrTagChoice().getEfidOrPath().value);

        // Encoding the decoded object must give the input back byte for byte, so field order, tags
        // and lengths survive a round trip.
        assertArrayEquals(der, encode(choice));
    }

    @Test
    public void optionalPasswordFieldsMayBeLeftOut() throws IOException {
        // no maxLength, pwdReference, padChar or path: the reference takes its DEFAULT 0
        byte[] der = hex("30 2A 30 0A 0C 03 50494E 03 03 06 C0 00 30 03 04 01 01"
                + " A1 17 30 15 03 02 04 30 0A 01 01 02 01 04 02 01 08 18 06 323031393031");
        AuthObjectChoice choice = new AuthObjectChoice();
        choice.decode(new ByteArrayInputStream(der));
        PasswordAttributes pwd = choice.getPwd().getTypeAttributes();
        assertNull(pwd.getMaxLength());
        assertNull(pwd.getPadChar());
        assertEquals(0, pwd.getReference().intValue());
        // The round trip shows that the filled-in default reference is not written back out;
        // otherwise the output would be longer than the input.
        assertArrayEquals(der, encode(choice));
    }

    @Test
    public void wrongTagsAndLengthsAreRefused() {
        // Each string is a complete outer element that breaks one rule, and decode must throw
        // IOException for every one of them.
        String[] bad = {
            // authId attributes under an OCTET STRING tag instead of a SEQUENCE
            PIN.replace("30 03 04 01 01", "04 03 04 01 01"),
            // storedLength missing: pwdType is followed by one INTEGER only
            "30 2B 30 0A 0C 03 50494E 03 03 06 C0 00 30 03 04 01 01 A1 1A 30 18 03 02 04 30 0A 01 01"
                    + " 02 01 04 80 01 01 04 01 FF 30 06 04 04 3F005015",
            // an unknown choice alternative [5]
            "A5 03 30 01 00",
        };
        for (String s : bad) {
            try {
                new AuthObjectChoice().decode(new ByteArrayInputStream(hex(s)));
                // fail throws AssertionError, which is not an IOException, so a string that
                // decodes escapes the empty catch and fails the test.
                fail("decoded " + s);
            } catch (IOException expected) {
            }
        }
    }

    @Test
    public void certificateChoicePicksTheAlternativeByItsTag() throws IOException {
        // common attributes, class attributes (id 45), [1] { x509 attributes { value: path } }
        String body = "30 00 30 03 04 01 45 A1 0A 30 08 30 06 04 04 3F00C000";
        CertificateChoice x509 = new CertificateChoice();
        // The same 19-byte body (0x13) is wrapped here under the SEQUENCE tag 30, which selects
        // the X.509 alternative.
        x509.decode(new ByteArrayInputStream(hex("30 13 " + body)));
        assertNotNull(x509.getX509Certificate());
        // The certificate is reached indirectly, through value and then indirect, down to the
        // 3F00C000 path in the body.
        assertNotNull(x509.getX509Certificate().getTypeAttributes().getValue().getIndirect().getPath());

        // the same object under [2] is a PGP certificate, not an X.509 one
        CertificateChoice pgp = new CertificateChoice();
        // Under [2] the choice fills another alternative, so the X.509 getter returns null and
        // toString begins with that alternative's name.
        pgp.decode(new ByteArrayInputStream(hex("A2 13 " + body)));
        assertNull(pgp.getX509Certificate());
        assertTrue(pgp.toString().startsWith("pgpCertificate"));

        try {
            // Tag [7] matches no alternative of the choice, so decode must throw.
            new CertificateChoice().decode(new ByteArrayInputStream(hex("A7 13 " + body)));
            fail();
        } catch (IOException expected) {
        }
    }
}
