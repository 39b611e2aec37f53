/*
 * Runs an SCP02 channel opening over a LayeredStack whose upper layer is the Scp02Manager and
 * whose bottom is a scripted card that compares each command with an expected hex string and
 * replies with a fixed answer. fixTheHostChallenge swaps ScpManager's static random source for one
 * yielding 01, 02 and so on, and restore puts the old one back, so the host challenge and every
 * expected command stay fixed. Each test opens the channel at one security level and then sends
 * one command whose wrapped form the script checks; a card cryptogram changed in its last byte
 * must make the opening throw.
 */
package com.dramevik.mw.icc.gp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.dramevik.mw.icc.gp.apdu.DeleteApdu;
import com.dramevik.mw.icc.gp.apdu.GpExternalAuthenticateApdu;
import com.dramevik.mw.icc.gp.apdu.InitializeUpdateApdu;
import com.dramevik.mw.icc.gp.apdu.InitializeUpdateResponseApdu;
import com.dramevik.mw.icc.iso7816.apdu.RawApdu;
import com.dramevik.mw.icc.iso7816.apdu.SelectApdu;
import com.dramevik.mw.icc.iso7816.stack.LayeredStack;
import com.dramevik.mw.icc.iso7816.stack.TpduLayerTest.ScriptedCard;
import com.dramevik.mw.icc.iso7816.type.Aid;
import com.dramevik.mw.icc.util.ByteArrays;

import java.util.Collections;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * An SCP02 secure channel opened the way GpCard.openSecureChannel opens it, on a card whose
 * answers (and the commands expected from the host) were worked out from GlobalPlatform's SCP02
 * rules with the static keys 40..4F, host challenge 01..08, sequence counter 002A and card
 * challenge 112233445566.
 */
public class Scp02ManagerTest {

    Random random;

    @Before
    public void fixTheHostChallenge() {
        // Kept so restore can put it back; otherwise the fixed generator would stay in the static
        // field for code run later.
        random = ScpManager.rand;
        ScpManager.rand = new Random() {
            @Override
            public void nextBytes(byte[] bytes) {
                // Fills 1, 2, 3 and onward from index 0, so an 8-byte host challenge is 01 to 08,
                // as in INITIALIZE_UPDATE.
                for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) (i + 1);
            }
        };
    }

    @After
    public void restore() {
        ScpManager.rand = random;
    }

    static final String SELECT = "00a4040c08a000000003000000";
    /**
     * Le 1C asks for 28 bytes, the size of the scripted answer: 10 bytes of diversification data,
     * 2 of key information, 8 of sequence counter and card challenge, and 8 of card cryptogram.
     */
    static final String INITIALIZE_UPDATE = "8050000008 0102030405060708 1c";

    /** The steps of GpCard.openSecureChannel(0, 0, level) on a stack with the SCP02 manager. */
    static void openSecureChannel(LayeredStack stack, ScpManager scpMgr, SecurityLevel level) {
        // The card cryptogram is checked in setupSecureChannel, which must run before EXTERNAL
        // AUTHENTICATE because that command carries the host cryptogram computed there.
        stack.process(new SelectApdu(ByteArrays.fromHexString("a000000003000000")));
        scpMgr.selectKeySet(0, 0);
        InitializeUpdateResponseApdu initUpdateResponse = new InitializeUpdateResponseApdu(
                stack.process(new InitializeUpdateApdu(0, 0, scpMgr.getHostChallenge())));
        scpMgr.checkKeyInfo(initUpdateResponse.getCardScp(), initUpdateResponse.getCardKvn());
        scpMgr.submitDiversificationData(initUpdateResponse.getDiversificationData());
        scpMgr.setupSecureChannel(initUpdateResponse.getCardChallenge(), initUpdateResponse.getCardCryptogram(), level);
        // EXTERNAL AUTHENTICATE goes through the stack as well, which is why the scripted form
        // carries CLA 84 and a MAC after the host cryptogram.
        assertEquals(0x9000, stack.process(
                new GpExternalAuthenticateApdu(scpMgr.getSecurityLevel(), scpMgr.getHostCryptogram())).getSw());
    }

    static LayeredStack stack(ScriptedCard card, ScpManager scpMgr) {
        LayeredStack stack = new LayeredStack(card);
        // With the manager pushed, every process call passes through it before reaching the card.
        stack.push(scpMgr);
        return stack;
    }

    static ScpManager scp02() {
        // One static DES key set under key version 0x20, which the card's key information 20 02 in
        // the INITIALIZE UPDATE answer names along with protocol 02.
        return new Scp02Manager(Collections.singletonMap(0x20,
                new StaticKeySetDes(ByteArrays.fromHexString("404142434445464748494a4b4c4d4e4f"))));
    }

    @Test
    public void opensAChannelAndSendsEncryptedMacedCommands() {
        ScriptedCard card = new ScriptedCard()
                .expect(SELECT, "9000")
                .expect(INITIALIZE_UPDATE, "00001122334455667788 2002 002a112233445566 4c20a1882f8f77de 9000")
                .expect("8482030010 96bbf3dad2aadbeb 43fd2a9b38929399", "9000")
                // the C-MAC chains on the last one; the data is padded and enciphered, the MAC is over the clear data
                .expect("84e4000010 76936593b3a98657 e50699dcd175a9b9 00", "00 9000");
        ScpManager scpMgr = scp02();
        LayeredStack stack = stack(card, scpMgr);

        openSecureChannel(stack, scpMgr, SecurityLevel.CDECRYPTION_CMAC);
        assertEquals(0x9000, stack.process(new DeleteApdu(new Aid(ByteArrays.fromHexString("a000000001")))).getSw());
        assertTrue(card.script.isEmpty());
    }

    @Test
    public void aCommandWithoutDataChainsOnTheLastMac() {
        ScriptedCard card = new ScriptedCard()
                .expect(SELECT, "9000")
                .expect(INITIALIZE_UPDATE, "00001122334455667788 2002 002a112233445566 4c20a1882f8f77de 9000")
                .expect("8482010010 96bbf3dad2aadbeb 49e8bee3a3b3bc17", "9000")
                // GET DATA: the MAC input is the 5-byte header alone, chained on the EXTERNAL AUTHENTICATE MAC
                .expect("84ca006608 21d064a34cfd1b49 00", "6600 9000");
        ScpManager scpMgr = scp02();
        LayeredStack stack = stack(card, scpMgr);

        openSecureChannel(stack, scpMgr, SecurityLevel.CMAC);
        // A command with Le 0 and no data: under C-MAC it goes out with CLA 84, Lc 08 for the MAC
        // alone and Le kept as 00.
        assertEquals(0x9000, stack.process(new RawApdu(0x80, 0xCA, 0x00, 0x66, 0)).getSw());
        assertTrue(card.script.isEmpty());
    }

    @Test
    public void levelNoneMacsOnlyTheExternalAuthenticate() {
        ScriptedCard card = new ScriptedCard()
                .expect(SELECT, "9000")
                .expect(INITIALIZE_UPDATE, "00001122334455667788 2002 002a112233445566 4c20a1882f8f77de 9000")
                .expect("8482000010 96bbf3dad2aadbeb d203189a04e254c0", "9000")
                .expect("80ca006600", "6600 9000");
        ScpManager scpMgr = scp02();
        LayeredStack stack = stack(card, scpMgr);

        openSecureChannel(stack, scpMgr, SecurityLevel.NONE);
        // At level NONE the command after EXTERNAL AUTHENTICATE goes out unchanged, with CLA 80
        // and no MAC.
        assertEquals(0x9000, stack.process(new RawApdu(0x80, 0xCA, 0x00, 0x66, 0)).getSw());
        assertTrue(card.script.isEmpty());
    }

    @Test
    public void aWrongCardCryptogramIsRefused() {
        ScriptedCard card = new ScriptedCard()
                .expect(SELECT, "9000")
                .expect(INITIALIZE_UPDATE, "00001122334455667788 2002 002a112233445566 4c20a1882f8f77df 9000");
        ScpManager scpMgr = scp02();
        // The opening must throw a RuntimeException, and the empty script shows both scripted
        // exchanges took place first.
        assertThrows(RuntimeException.class, () -> openSecureChannel(stack(card, scpMgr), scpMgr, SecurityLevel.CMAC));
        assertTrue(card.script.isEmpty());
    }
}
