/*
 * Checks how RawApdu and the other command types encode their header and body in the short and
 * extended length forms, comparing getBytes() as hex with expected strings. data(n) fills the
 * payload with predictable bytes, and hexData(n) gives the same bytes as hex, so each expected
 * string reads as header, length fields, payload and Le. The last two tests check the P1-P2 and
 * data fields of the odd READ BINARY and parse a SELECT back from a raw command.
 */
package com.dramevik.mw.icc.iso7816.apdu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dramevik.mw.icc.iso7816.apdu.FileManagementApdu.ReferenceControl;
import com.dramevik.mw.icc.iso7816.apdu.FileManagementApdu.ResponseFormat;
import com.dramevik.mw.icc.iso7816.apdu.FileManagementApdu.SelectionOption;
import com.dramevik.mw.icc.util.ByteArrays;

import org.junit.Test;

/** The ISO 7816-4 length forms of a command APDU's body (Lc, data, Le). */
public class CommandApduTest {

    /**
     * Bytes 0, 1, ..., n-1, each cast to byte, so past 255 the values start again at 00; the tests
     * only need the encoding to repeat the same bytes.
     */
    static byte[] data(int n) {
        byte[] d = new byte[n];
        for (int i = 0; i < n; i++) d[i] = (byte) i;
        return d;
    }

    static String hex(CommandApdu apdu) {
        return ByteArrays.toHexString(apdu.getBytes());
    }

    static String hexData(int n) {
        return ByteArrays.toHexString(data(n));
    }

    @Test
    public void shortForms() {
        // With only the header, the command is exactly its four bytes.
        assertEquals("00a40000", hex(new RawApdu(0x00, 0xa4, 0x00, 0x00)));
        assertEquals("00b0000001", hex(new RawApdu(0x00, 0xb0, 0x00, 0x00, 1)));
        // Ne 256 is Le 00
        assertEquals("00b0000000", hex(new RawApdu(0x00, 0xb0, 0x00, 0x00, 256)));
        // With data and no Ne, the encoding is Lc 03, the three data bytes and no Le.
        assertEquals("00d6000003" + hexData(3), hex(new RawApdu(0x00, 0xd6, 0x00, 0x00, data(3))));
        // The trailing arguments are offset 0, length 3 and Ne 256, so Lc, data and a final Le 00
        // follow the header.
        assertEquals("0088000003" + hexData(3) + "00",
                hex(new RawApdu(0x00, 0x88, 0x00, 0x00, data(3), 0, 3, 256)));
        // 255 data bytes and Ne 256 are the largest values one-byte Lc and Le can carry, so the
        // short form still holds.
        assertFalse(new RawApdu(0x00, 0x88, 0x00, 0x00, data(255), 0, 255, 256).requiresExtendedLength());
    }

    @Test
    public void extendedForms() {
        // Le alone: 00 then two bytes; 65536 is 00 00
        assertEquals("00b00000000101", hex(new RawApdu(0x00, 0xb0, 0x00, 0x00, 257)));
        // 65536 is the largest extended Ne and takes the same all-zero form that 256 takes in one
        // byte.
        assertEquals("00b00000000000", hex(new RawApdu(0x00, 0xb0, 0x00, 0x00, 65536)));
        // Lc alone: 00 then two bytes
        assertEquals("00d6000000012c" + hexData(300), hex(new RawApdu(0x00, 0xd6, 0x00, 0x00, data(300))));
        // Lc and Le: the 00 mark only once, before Lc
        assertEquals("00880000" + "00012c" + hexData(300) + "03e8",
                hex(new RawApdu(0x00, 0x88, 0x00, 0x00, data(300), 0, 300, 1000)));
    }

    @Test
    public void oneExtendedLengthMakesBothExtended() {
        // short data with a long Le
        RawApdu longLe = new RawApdu(0x00, 0x88, 0x00, 0x00, data(3), 0, 3, 257);
        assertTrue(longLe.requiresExtendedLength());
        // Le 257 does not fit one byte, so Lc widens too: 00 0003 before the data, then the
        // two-byte Le 0101 with no second 00.
        assertEquals("00880000" + "000003" + hexData(3) + "0101", hex(longLe));
        // long data with a short Le
        RawApdu longLc = new RawApdu(0x00, 0x88, 0x00, 0x00, data(300), 0, 300, 16);
        assertEquals("00880000" + "00012c" + hexData(300) + "0010", hex(longLc));
        // 4 header bytes, 3 for the mark and Lc, 300 data bytes and a 2-byte Le give 309.
        assertEquals(4 + 3 + 300 + 2, longLc.getBytes().length);
    }

    /**
     * The offset 0x12345 needs three bytes, so it goes in the data as a data object, while P1-P2
     * carry the first argument 0x0101.
     */
    @Test
    public void oddReadBinaryOffsetOnThreeBytes() {
        // offset data object 54 03 01 23 45 after Lc, then Le 00
        assertEquals("00b10101" + "05" + "5403012345" + "00", hex(new OddReadBinaryApdu(0x0101, 0x12345)));
    }

    @Test
    public void selectByFileIdentifierWithOrWithoutData() {
        // With reference control FID, the two data bytes 2f 00 are read back as the identifier
        // 0x2f00.
        assertEquals(Integer.valueOf(0x2f00), new SelectApdu(Cls.CLS_00, ReferenceControl.FID,
                SelectionOption.FIRST, ResponseFormat.NONE, new byte[] {0x2f, 0x00}).getFid());
        // 00 A4 00 0C with no data: no identifier to give
        SelectApdu noData = SelectApdu.fromApdu(new RawApdu(0x00, 0xa4, 0x00, 0x0c));
        assertEquals("00a4000c", hex(noData));
        // Without data there is no identifier, so getFid returns null rather than a number.
        assertNull(noData.getFid());
    }
}
