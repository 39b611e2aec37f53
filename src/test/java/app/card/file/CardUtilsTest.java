/*
 * Checks CardUtils' BER length reading through EF.COM parsing, whose tag list ends exactly at the
 * buffer's end, and checks its length encoding.
 */
package app.card.file;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import app.crypto.util.HexUtil;
import passport.file.EfComFile;

import org.junit.Test;

/** BER lengths read at the end of a buffer, as EF.COM's data group list ends it. */
public class CardUtilsTest {

    @Test
    public void aShortValueAtTheEndOfTheBufferKeepsItsLength() {
        // EF.COM listing one data group (DG1, tag 61)
        EfComFile com = new EfComFile(HexUtil.hexToBytes("6013" + "5F0104" + "30313037" + "5F3606" + "303430303030" + "5C0161"));
        assertArrayEquals(new byte[] {0x61}, com.tagList);
        assertEquals("01.07", com.ldsVersion);
        // the long forms still need their length bytes
        assertEquals(-1, CardUtils.readBerLength(HexUtil.hexToBytes("5C8201"), 1));
        assertEquals(0x100, CardUtils.readBerLength(HexUtil.hexToBytes("5C820100"), 1));
    }

    @Test
    public void aThreeByteLengthIsWrittenOnItsLowBytes() {
        // 0x12345 needs three bytes, so 0x83 precedes 01 23 45.
        assertArrayEquals(HexUtil.hexToBytes("83012345"), CardUtils.encodeBerLength(0x12345));
    }
}
