/*
 * Runs IsoSmLayer inside a LayeredStack whose bottom is a ScriptedCard that answers each expected
 * command, given in hex, with a fixed response. Each test can then check the exact wrapped bytes
 * the layer sends and what it makes of the reply. session pushes the layer onto the stack and then
 * initializes it with two 16-byte keys, two 8-byte values and the two-key 3DES algorithm. Plain
 * commands go in through stack.process and come out as plain responses. The last test checks
 * SmField parsing on its own, apart from the stack.
 */
package com.dramevik.mw.icc.iso7816.stack;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.dramevik.mw.icc.iso7816.apdu.Cls;
import com.dramevik.mw.icc.iso7816.apdu.FileManagementApdu.ReferenceControl;
import com.dramevik.mw.icc.iso7816.apdu.FileManagementApdu.ResponseFormat;
import com.dramevik.mw.icc.iso7816.apdu.FileManagementApdu.SelectionOption;
import com.dramevik.mw.icc.iso7816.apdu.ReadBinaryApdu;
import com.dramevik.mw.icc.iso7816.apdu.ResponseApdu;
import com.dramevik.mw.icc.iso7816.apdu.SelectApdu;
import com.dramevik.mw.icc.iso7816.stack.TpduLayerTest.ScriptedCard;
import com.dramevik.mw.icc.iso7816.type.sm.PlainBerTlv;
import com.dramevik.mw.icc.iso7816.type.sm.SmField;
import com.dramevik.mw.icc.util.ByteArrays;
import com.dramevik.mw.icc.util.LdsConstants;

import org.junit.Test;

/** 3DES secure messaging, with the session keys and random numbers of ICAO Doc 9303's worked example. */
public class IsoSmLayerTest {

    static IsoSmLayer session(LayeredStack stack) {
        IsoSmLayer sm = new IsoSmLayer();
        stack.push(sm);
        // The expected MACs and cryptograms in the scripts hold only for exactly these key bytes
        // and 8-byte values, so changing any of them breaks every scripted match.
        sm.initialize(ByteArrays.fromHexString("979ec13b1cbfe9dcd01ab0fed307eae5"),
                ByteArrays.fromHexString("f1cb1f1fb5adf208806b89dc579dc1f8"),
                ByteArrays.fromHexString("781723860c06c226"), ByteArrays.fromHexString("4608f91988702212"),
                LdsConstants.AlgoId.DES3_2KEY);
        return sm;
    }

    static SelectApdu selectEfCom() {
        return new SelectApdu(Cls.CLS_00, ReferenceControl.FID_EF, SelectionOption.FIRST, ResponseFormat.NONE,
                new byte[] {0x01, 0x1e});
    }

    @Test
    public void wrapsCommandsAndUnwrapsTheirResponses() {
        // Each expect pairs a wrapped command the layer must send, written in hex with spaces for
        // reading, with the response the card gives to it.
        ScriptedCard card = new ScriptedCard()
                .expect("0ca4020c15 8709016375432908c044f6 8e08bf8b92d635ff24f8 00", "990290008e08fa855a5d4c50a8ed 9000")
                .expect("0cb000000d 970104 8e08ed6705417e96ba55 00",
                        "8709019ff0ec34f9922651 99029000 8e08ad55cc17140b2ded 9000");
        LayeredStack stack = new LayeredStack(card);
        session(stack);

        // A plain SELECT of file 011e goes in, and only the unwrapped status 9000 comes out.
        assertEquals(0x9000, stack.process(selectEfCom()).getSw());
        // READ BINARY of 4 bytes at offset 0; the layer checks the reply and hands back the four
        // plain data bytes and the status.
        ResponseApdu read = stack.process(new ReadBinaryApdu(0, 4));
        assertEquals(0x9000, read.getSw());
        assertArrayEquals(ByteArrays.fromHexString("60145f01"), read.getResponseData());
    }

    @Test
    public void aWrongMacOrAPlainErrorEndsTheSession() {
        ScriptedCard card = new ScriptedCard()
                .expect("0ca4020c15 8709016375432908c044f6 8e08bf8b92d635ff24f8 00", "990290008e08fa855a5d4c50a8ee 9000");
        LayeredStack stack = new LayeredStack(card);
        session(stack);
        // A MAC mismatch surfaces as a RuntimeException, not as a status word.
        assertThrows(RuntimeException.class, () -> stack.process(selectEfCom()));

        // the card answers an error without secure messaging objects: the status comes back plain
        ScriptedCard refusing = new ScriptedCard()
                .expect("0ca4020c15 8709016375432908c044f6 8e08bf8b92d635ff24f8 00", "6988");
        LayeredStack stack2 = new LayeredStack(refusing);
        IsoSmLayer sm = session(stack2);
        // A reply with no secure messaging objects is passed up with its plain status 6988 instead
        // of throwing.
        assertEquals(0x6988, stack2.process(selectEfCom()).getSw());
        // The same plain error ends the session, which isActive then reports as false.
        assertFalse(sm.isActive());
        // and the next command goes unwrapped
        refusing.expect("00a4020c02011e", "9000");
        assertEquals(0x9000, stack2.process(selectEfCom()).getSw());
    }

    @Test
    public void anSmFieldHoldsNestedFieldsAndPlainBerTlvObjects() {
        // ISO 7816-4: B0 an SM field, B2 a plain value in BER-TLV without SM data objects
        byte[] value = ByteArrays.fromHexString("b003 80012a b203 040101");
        // The whole value is parsed: element 0, the B0 object, becomes a nested SmField, and
        // element 1, the B2 object, becomes a PlainBerTlv.
        SmField field = new SmField(value, 0, value.length);
        assertTrue(field.getDataElements().get(0) instanceof SmField);
        PlainBerTlv plain = (PlainBerTlv) field.getDataElements().get(1);
        // Rebuilding a PlainBerTlv from its data elements must give back the exact B2 encoding,
        // tag and length included.
        assertArrayEquals(ByteArrays.fromHexString("b203040101"),
                new PlainBerTlv(plain.getDataElements()).getBerElement());
    }
}
