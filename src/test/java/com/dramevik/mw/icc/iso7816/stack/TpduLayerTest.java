/*
 * Tests TpduLayer through a LayeredStack over ScriptedCard, a card stub that checks each command's
 * bytes against a queue of expected exchanges and answers with the paired reply. The layer turns a
 * 61 xx status into GET RESPONSE commands, joins the data of every piece and keeps the status word
 * of the last one. Other status words come back unchanged. ScriptedCard records every command it
 * receives, so a test can count how many the layer sent.
 */
package com.dramevik.mw.icc.iso7816.stack;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dramevik.mw.icc.iso7816.apdu.Cls;
import com.dramevik.mw.icc.iso7816.apdu.CommandApdu;
import com.dramevik.mw.icc.iso7816.apdu.FcpResponseApdu;
import com.dramevik.mw.icc.iso7816.apdu.FileManagementApdu.ReferenceControl;
import com.dramevik.mw.icc.iso7816.apdu.FileManagementApdu.ResponseFormat;
import com.dramevik.mw.icc.iso7816.apdu.FileManagementApdu.SelectionOption;
import com.dramevik.mw.icc.iso7816.apdu.RdataResponseApdu;
import com.dramevik.mw.icc.iso7816.apdu.ReadBinaryApdu;
import com.dramevik.mw.icc.iso7816.apdu.ResponseApdu;
import com.dramevik.mw.icc.iso7816.apdu.SelectApdu;
import com.dramevik.mw.icc.iso7816.type.Atr;
import com.dramevik.mw.icc.iso7816.type.FcpTemplate;
import com.dramevik.mw.icc.iso7816.type.fcp.CompactSecurityAttribute;
import com.dramevik.mw.icc.iso7816.type.fcp.FileDescriptor;
import com.dramevik.mw.icc.iso7816.type.fcp.secattr.AccessModeByteForEf;
import com.dramevik.mw.icc.util.ByteArrays;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.junit.Test;

/** Commands sent through a LayeredStack with a TpduLayer to a card that answers from a script. */
public class TpduLayerTest {

    /** The card: each command must be the next expected one, and gets the next scripted answer (also Scp02ManagerTest's). */
    public static class ScriptedCard implements StackTop {
        /**
         * Holds pairs of expected command and reply, in hex without spaces, taken in order; a test
         * checks that it is empty to prove every exchange took place.
         */
        public final Deque<String[]> script = new ArrayDeque<>();
        final List<String> sent = new ArrayList<>();

        public ScriptedCard expect(String command, String response) {
            script.add(new String[] {command.replace(" ", ""), response.replace(" ", "")});
            return this;
        }

        @Override
        public ResponseApdu process(CommandApdu command) {
            String hex = ByteArrays.toHexString(command.getBytes());
            sent.add(hex);
            // poll returns null once the script is used up, so an extra command fails here with a
            // NullPointerException rather than at the assertion.
            String[] next = script.poll();
            assertEquals("command", next[0], hex);
            byte[] r = ByteArrays.fromHexString(next[1]);
            // The last two bytes of the reply are SW1 and SW2, and the rest is data: for 61 15 the
            // data is empty and the status is 0x6115. A scripted reply therefore needs at least
            // those two bytes.
            byte[] data = ByteArrays.trim(r, 0, r.length - 2);
            return new RdataResponseApdu(data, (r[r.length - 2] & 0xFF) << 8 | (r[r.length - 1] & 0xFF));
        }

        @Override public Atr activate(boolean ignoreError) { return reset(); }
        @Override public void deactivate() { }
        @Override public Atr reset() { return new Atr("3b8080010101"); }
    }

    static LayeredStack stack(ScriptedCard card) {
        LayeredStack stack = new LayeredStack(card);
        stack.push(new TpduLayer());
        return stack;
    }

    /**
     * Nineteen bytes of content follow 62 13, 21 bytes in all, which is the 0x15 the card
     * announces with 61 15 below. The 8c object holds access mode 03 with condition bytes ff and
     * 00.
     */
    static final String FCP = "62 13 80 02 00 20 82 01 01 83 02 2f 01 8a 01 05 8c 03 03 ff 00";

    @Test
    public void selectsAFileAndReadsItsFcpThroughGetResponse() {
        // The SELECT asks for the FCP (P2 04) with Le 00. The 61 15 reply makes the layer send GET
        // RESPONSE with Le 15, and the data of that answer is the template.
        ScriptedCard card = new ScriptedCard()
                .expect("00 a4 02 04 02 2f 01 00", "61 15")
                .expect("00 c0 00 00 15", FCP + " 90 00");
        SelectApdu select = new SelectApdu(Cls.CLS_00, ReferenceControl.FID_EF, SelectionOption.FIRST,
                ResponseFormat.FCP_TEMPLATE, new byte[] {0x2f, 0x01});

        ResponseApdu response = stack(card).process(select);

        assertEquals(0x9000, response.getSw());
        FcpTemplate fcp = new FcpResponseApdu(response).getFcp();
        assertEquals(0x2f01, fcp.getFileIdentifier().getValue());
        assertEquals(0x20, fcp.getNumberOfBytesExcludingStructural().getValue());
        assertEquals(FileDescriptor.EfStructure.TRANSPARENT, fcp.getFileDescriptor().getEfStructure());
        assertTrue(fcp.getLifeCycleStatus().isOperationalActivated());
        CompactSecurityAttribute csa = fcp.getOptionalElement(CompactSecurityAttribute.class);
        // Access mode 03 sets the update bit and the read bit, with ff paired to update and 00 to
        // read, so read passes in state 0 while update is never allowed.
        assertTrue(csa.allows(0, AccessModeByteForEf.READ_OR_SEARCH));
        assertFalse(csa.allows(0, AccessModeByteForEf.UPDATE_OR_ERASE));
        assertTrue(card.script.isEmpty());
    }

    @Test
    public void chainedResponsesAreJoinedAndKeepTheLastStatus() {
        // 61 00 announces 256 more bytes: GET RESPONSE asks with Le 00
        StringBuilder big = new StringBuilder();
        for (int i = 0; i < 256; i++) big.append(String.format("%02x", i));
        // The answer comes in three pieces of 2, 256 and 2 bytes: each 61 xx leads to another GET
        // RESPONSE with that Le. 62 82 ends the chain because it is not a 61 status.
        ScriptedCard card = new ScriptedCard()
                .expect("00 b0 00 00 00", "0102 61 00")
                .expect("00 c0 00 00 00", big + " 61 02")
                .expect("00 c0 00 00 02", "fffe 62 82");

        ResponseApdu response = stack(card).process(new ReadBinaryApdu(0, 256));

        assertEquals(0x6282, response.getSw());
        byte[] data = response.getResponseData();
        assertEquals(2 + 256 + 2, data.length);
        assertEquals("0102", ByteArrays.toHexString(ByteArrays.trim(data, 0, 2)));
        assertEquals(big.toString(), ByteArrays.toHexString(ByteArrays.trim(data, 2, 256)));
        assertEquals("fffe", ByteArrays.toHexString(ByteArrays.trim(data, 258, 2)));
    }

    @Test
    public void errorStatusWordsPassThroughOrEndTheChain() {
        // P2 0c asks for no data, so this SELECT carries no Le. 6a 82 is not a 61 status, so it is
        // returned as it is, with no data.
        ScriptedCard card = new ScriptedCard()
                .expect("00 a4 02 0c 02 2f 02", "6a 82")
                .expect("00 b0 00 00 00", "0a0b 61 04")
                .expect("00 c0 00 00 04", "6f 00");
        LayeredStack stack = stack(card);

        ResponseApdu notFound = stack.process(new SelectApdu(Cls.CLS_00, ReferenceControl.FID_EF,
                SelectionOption.FIRST, ResponseFormat.NONE, new byte[] {0x2f, 0x02}));
        assertEquals(0x6a, notFound.getSw1());
        assertEquals(0x82, notFound.getSw2());
        assertEquals(0, notFound.getNr());

        // The chain stops at 6f 00. The two bytes read before it stay in the answer under the
        // error status, and no fourth command is sent.
        ResponseApdu failed = stack.process(new ReadBinaryApdu(0, 256));
        assertEquals(0x6f00, failed.getSw());
        assertArrayEquals(new byte[] {0x0a, 0x0b}, failed.getResponseData());
        assertEquals(3, card.sent.size());
    }
}
