/*
 * Builds an AAMVA licence barcode by hand from ELEMENTS and checks that AAMVADecoder parses its
 * header, designator and DL subfile into a Document. The same elements then go through
 * AAMVAEncoder, and the encoder's output must decode to the same holder. decode and assertHolder
 * are shared by the tests, and decode fails on any decoder error. Further tests cover reuse of one
 * decoder, reported layout faults and the encoder's input checks.
 */
package com.dramevik.aamva;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.dramevik.aamva.model.Document;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AAMVADecoderTest {
    /**
     * Pairs of element identifier and value, in the order they are written; both the hand-built
     * subfile and the encoder are fed from this one list.
     */
    private static final String[][] ELEMENTS = {
        {"DCA", "D"}, {"DCB", "NONE"}, {"DCD", "NONE"}, {"DBA", "08312030"}, {"DCS", "PUBLIC"}, {"DAC", "JOHN"},
        {"DAD", "QUINCY"}, {"DBD", "09012022"}, {"DBB", "07041985"}, {"DBC", "1"}, {"DAY", "BRO"}, {"DAU", "070 IN"},
        {"DAG", "123 MAIN STREET"}, {"DAI", "ANYTOWN"}, {"DAJ", "VA"}, {"DAK", "123456789"}, {"DAQ", "T64235789"},
        {"DCF", "DD1234567"}, {"DCG", "USA"}, {"DDK", "1"},
    };

    private static String subfile() {
        StringBuilder sb = new StringBuilder("DL");
        for (String[] e : ELEMENTS) {
            sb.append(e[0]).append(e[1]).append('\n');
        }
        // The separator after the last element becomes the subfile's closing carriage return.
        sb.setLength(sb.length() - 1);
        return sb.append('\r').toString();
    }

    /** A barcode text laid out by hand: header of 21 characters, one designator, the DL subfile. */
    private static String barcode(int offset) {
        String subfile = subfile();
        // The prefix up to "01" is 21 characters and the designator adds 10 more, so the subfile
        // really begins at 31; barcode(40) declares a wrong offset.
        return "@\n\u001e\rANSI 6360000800" + "01" + String.format("DL%04d%04d", offset, subfile.length()) + subfile;
    }

    private static Document decode(String text) {
        AAMVADecoder decoder = new AAMVADecoder(RuntimeEnvironment.getApplication());
        decoder.initWithPDF417(text);
        assertTrue(decoder.getErrors().toString(), decoder.getErrors().isEmpty());
        return decoder.getDocument();
    }

    private static void assertHolder(Document d) {
        assertEquals("PUBLIC", d.getLastName());
        assertEquals("JOHN", d.getFirstName());
        assertEquals("T64235789", d.getDLNumber());
        assertEquals("M", d.getSex());
        // DBB 07041985 reads as month, day, year, and getMonth returns 7, so months count from 1.
        assertEquals(1985, d.getDateOfBirth().getDate().getYear());
        assertEquals(7, d.getDateOfBirth().getDate().getMonth());
        assertEquals(4, d.getDateOfBirth().getDate().getDay());
        assertEquals(2030, d.getExpirationDate().getDate().getYear());
        // The nine-digit DAK value 123456789 is split as 12345-6789 here and cut to 12345 in the
        // short form.
        assertEquals("123 MAIN STREET, ANYTOWN, VA 12345-6789", d.getFullAddress().getFullPostalCode());
        assertEquals("123 MAIN STREET, ANYTOWN, VA 12345", d.getFullAddress().getShortPostalCode());
        // DAU 070 IN is 70 inches: 70 × 2.54 = 177.8 rounds to 178 cm, and 70 = 5 × 12 + 10 gives
        // 5 feet 10.
        assertEquals(178, d.getHeight().getCentimeters());
        assertEquals(5, d.getHeight().getImperial().getFeet());
        assertEquals(10, d.getHeight().getImperial().getInches());
        assertEquals("Brown", d.getEyeColor().getText());
        assertTrue(d.isOrganDonor());
        assertTrue(d.isDocumentPermanent());
    }

    @Test
    public void licenceBarcodeIsDecodedAndEncodedBack() throws Exception {
        AAMVADecoder decoder = new AAMVADecoder(RuntimeEnvironment.getApplication());
        decoder.initWithPDF417(barcode(31));
        assertTrue(decoder.getErrors().toString(), decoder.getErrors().isEmpty());
        assertEquals("636000", decoder.getHeaderInfo().getIssuerNo());
        assertEquals(1, decoder.getSubfileHeaders().size());
        assertEquals(ELEMENTS.length, decoder.getDataElements().size());
        assertHolder(decoder.getDocument());

        AAMVAEncoder encoder = new AAMVAEncoder();
        encoder.initVersion(Version.V08, "USA", true);
        for (String[] e : ELEMENTS) {
            encoder.addDataElement(e[0], SubfileType.DL, e[1], false);
        }
        String encoded = encoder.getEncodedData();
        encoder.cleanup();
        assertHolder(decode(encoded));
    }

    @Test
    public void aSecondBarcodeOnTheSameDecoderKeepsOnlyItsOwnResults() {
        AAMVADecoder decoder = new AAMVADecoder(RuntimeEnvironment.getApplication());
        decoder.initWithPDF417(barcode(40));
        // The first call, at the wrong offset 40, leaves errors; none may remain after the second,
        // so each call clears the previous barcode's results.
        decoder.initWithPDF417(barcode(31));
        assertTrue(decoder.getErrors().toString(), decoder.getErrors().isEmpty());
        assertEquals(1, decoder.getSubfileHeaders().size());
        assertEquals(ELEMENTS.length, decoder.getDataElements().size());
    }

    @Test
    public void layoutFaultsAreReported() {
        AAMVADecoder decoder = new AAMVADecoder(RuntimeEnvironment.getApplication());
        // Removing the DCS element shortens the subfile by ten characters, while the designator
        // keeps offset 40 and the old length; decoding goes on and still fills the first name.
        decoder.initWithPDF417(barcode(40).replace("\nDCSPUBLIC", ""));
        assertTrue(decoder.getErrors().toString(), decoder.getErrors().contains("Subfile DL not at its offset"));
        assertTrue(decoder.getErrors().toString(), decoder.getErrors().contains("Missing mandatory element DCS"));
        assertEquals("JOHN", decoder.getDocument().getFirstName());

        decoder = new AAMVADecoder(RuntimeEnvironment.getApplication());
        decoder.initWithPDF417("not a licence");
        assertFalse(decoder.getErrors().isEmpty());
    }

    @Test
    public void encoderChecksItsInput() throws Exception {
        AAMVAEncoder encoder = new AAMVAEncoder();
        assertThrows(Exception.class, encoder::getEncodedData);
        encoder.initVersion(Version.V08, "USA", true);
        // VIRGINIA is refused with the last argument false; with it true the value is cut to fit,
        // as the VI in the output shows.
        assertThrows(Exception.class, () -> encoder.addDataElement("DAJ", SubfileType.DL, "VIRGINIA", false));
        encoder.addDataElement("DAJ", SubfileType.DL, "VIRGINIA", true);
        assertTrue(encoder.getEncodedData().endsWith("DLDAJVI\r"));
        encoder.cleanup();
        // A second cleanup throws, so it may be called only once.
        assertThrows(Exception.class, encoder::cleanup);
    }
}
