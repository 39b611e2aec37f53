package com.dramevik.mw.icc.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.security.Security;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.Test;

/**
 * AES-CMAC, which AES secure messaging and PACE rest on, on the examples of RFC 4493; and the EC
 * points that ECDH key agreement sends.
 */
public class CmacUtilTest {

    static final String MESSAGE = "6bc1bee22e409f96e93d7e117393172aae2d8a571e03ac9c9eb76fac45af8e51"
            + "30c81c46a35ce411e5fbc1191a0a52eff69f2445df4f9b17ad2b417be66c3710";

    @Test
    public void completeAndPaddedLastBlocks() {
        CmacUtil cmac = new CmacUtil(ByteArrays.fromHexString("2b7e151628aed2a6abf7158809cf4f3c"),
                LdsConstants.KeyType.AES);
        // one complete block (subkey K1), then 40 bytes whose last block is padded (subkey K2)
        assertEquals("070a16b46b4d4144f79bdd9dd04a287c",
                ByteArrays.toHexString(cmac.sign(ByteArrays.fromHexString(MESSAGE.substring(0, 32)), false)));
        byte[] forty = ByteArrays.fromHexString(MESSAGE.substring(0, 80));
        assertEquals("dfa66747de9ae63030ca32611497c827", ByteArrays.toHexString(cmac.sign(forty, false)));
        // an 8-byte MAC as secure messaging sends it
        assertTrue(cmac.verify(forty, ByteArrays.fromHexString("dfa66747de9ae630"), 8));
        assertFalse(cmac.verify(forty, ByteArrays.fromHexString("dfa66747de9ae631"), 8));
        // the last-block flag leaves a padded last block on K2
        assertEquals("dfa66747de9ae63030ca32611497c827", ByteArrays.toHexString(cmac.sign(forty, true)));
    }

    @Test
    public void emptyMessageIsPadded() {
        CmacUtil cmac = new CmacUtil(ByteArrays.fromHexString("2b7e151628aed2a6abf7158809cf4f3c"),
                LdsConstants.KeyType.AES);
        // RFC 4493 example 1: no complete block, so 80 00 .. 00 masked with K2
        assertEquals("bb1d6929e95937287fa37d129b756746", ByteArrays.toHexString(cmac.sign(new byte[0], false)));
    }

    @Test
    public void ecPublicPointsHaveTheNominalLength() {
        if (Security.getProvider("BC") == null) Security.addProvider(new BouncyCastleProvider());
        EccSignatureUtil a = new EccSignatureUtil(LdsConstants.KeyValue.ECC_256_1, LdsConstants.AlgoId.SHA256);
        // 04, then X and Y on 32 bytes each, whatever their top bits
        for (int i = 0; i < 16; i++) {
            assertEquals(65, a.generateKeyPair(LdsConstants.KeyValue.ECC_256_1).length);
        }
    }
}
