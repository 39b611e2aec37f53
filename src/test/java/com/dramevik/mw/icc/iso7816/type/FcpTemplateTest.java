/*
 * Builds FCP templates from hex, through an FcpResponseApdu with status 9000, and checks the
 * parsed fields, the access decisions of the compact security attribute and the BER length forms
 * the parser reads. One test encodes a template and parses it back to compare the bytes. The
 * others feed hand-written hex, some of it malformed on purpose, so that parsing or reading must
 * throw.
 */
package com.dramevik.mw.icc.iso7816.type;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.dramevik.mw.icc.iso7816.apdu.FcpResponseApdu;
import com.dramevik.mw.icc.iso7816.type.fcp.CompactSecurityAttribute;
import com.dramevik.mw.icc.iso7816.type.fcp.FileDescriptor;
import com.dramevik.mw.icc.iso7816.type.fcp.FileIdentifier;
import com.dramevik.mw.icc.iso7816.type.fcp.LifeCycleStatus;
import com.dramevik.mw.icc.iso7816.type.fcp.secattr.AccessModeByteForEf;
import com.dramevik.mw.icc.util.ByteArrays;

import org.junit.Test;

/** File control parameters with compact security attributes, and the BER length forms under them. */
public class FcpTemplateTest {

    static FcpTemplate parse(String hex) {
        return new FcpResponseApdu(ByteArrays.fromHexString(hex), 0x9000).getFcp();
    }

    static CompactSecurityAttribute csa(String hex) {
        return parse(hex).getOptionalElement(CompactSecurityAttribute.class);
    }

    @Test
    public void encodesAnFcpThatParsesBack() {
        // Encoding and parsing must agree byte for byte, and the attribute given as 03, ff, 00
        // must come out as 8c 03 03 ff 00 at the end of the encoding.
        FcpTemplate fcp = new FcpTemplate(new FileIdentifier(0x2f01),
                new FileDescriptor(FileDescriptor.EfCategory.WORKING_EF, FileDescriptor.EfStructure.LINEAR_FIXED),
                new LifeCycleStatus(5), new CompactSecurityAttribute(0x03, 0xff, 0x00));
        byte[] bytes = fcp.getBerElement();

        FcpTemplate parsed = parse(ByteArrays.toHexString(bytes));
        assertEquals(0x2f01, parsed.getFileIdentifier().getValue());
        assertEquals(FileDescriptor.EfStructure.LINEAR_FIXED, parsed.getFileDescriptor().getEfStructure());
        assertEquals(ByteArrays.toHexString(bytes), ByteArrays.toHexString(parsed.getBerElement()));
        assertTrue(ByteArrays.toHexString(bytes).endsWith("8c0303ff00"));
    }

    @Test
    public void eachAccessModeBitHasItsOwnConditionByte() {
        // AM 43: delete (b7) never, update (b2) user authentication in SE 1, read (b1) always
        CompactSecurityAttribute csa = csa("62 0d 82 01 01 83 02 2f 01 8c 04 43 ff 11 00");
        assertTrue(csa.allows(0x00, AccessModeByteForEf.READ_OR_SEARCH));
        assertTrue(csa.allows(0x11, AccessModeByteForEf.UPDATE_OR_ERASE));
        assertFalse(csa.allows(0x01, AccessModeByteForEf.UPDATE_OR_ERASE));
        assertFalse(csa.allows(0x12, AccessModeByteForEf.UPDATE_OR_ERASE));
        assertFalse(csa.allows(0x11, AccessModeByteForEf.DELETE_FILE));
        // a bit that the access mode does not hold is refused
        assertFalse(csa.allows(0x11, AccessModeByteForEf.WRITE_OR_APPEND));
        // rules are alternatives: the second rule grants what the first refuses
        CompactSecurityAttribute two = csa("62 0d 82 01 01 83 02 2f 01 8c 04 01 ff 01 00");
        assertTrue(two.allows(0x00, AccessModeByteForEf.READ_OR_SEARCH));
    }

    @Test
    public void malformedCompactAttributesAreRefused() {
        // AM 03 asks for two condition bytes, one is there
        assertThrows(RuntimeException.class, () -> csa("62 0b 82 01 01 83 02 2f 01 8c 02 03 00"));
        // the file descriptor is mandatory
        assertThrows(RuntimeException.class, () -> parse("62 06 83 02 2f 01 8a 01 05").getFileDescriptor());
    }

    @Test
    public void lengthForms() {
        StringBuilder proprietary = new StringBuilder();
        for (int i = 0; i < 200; i++) proprietary.append("a5");
        // 85 81 c8: one length byte after 81; the template then needs 82 00 d2 or 81 d2
        String body = "82 01 01 85 81 c8" + proprietary;
        // The body is 3 + 3 + 200 = 206 bytes, 0xce, which is over 127, so the template length
        // takes the 81 form here and the 82 form on the next line.
        FcpTemplate fcp = parse("62 81 ce " + body);
        assertEquals(200, fcp.getProprietaryData().getBerValueLength());
        assertEquals(200, parse("62 82 00 ce " + body).getProprietaryData().getBerValueLength());
        // the indefinite form and three length bytes are not read
        assertThrows(RuntimeException.class, () -> parse("62 80 82 01 01 00 00"));
        assertThrows(RuntimeException.class, () -> parse("62 83 00 00 03 82 01 01"));
        // the template length must cover the data exactly
        assertThrows(RuntimeException.class, () -> parse("62 03 82 01 01 90"));
        assertThrows(RuntimeException.class, () -> parse("62 04 82 01 01"));
    }
}
