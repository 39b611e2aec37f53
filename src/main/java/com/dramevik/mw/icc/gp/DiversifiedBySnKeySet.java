/*
 * Key set that derives card-specific 3DES keys from three master keys and a 4-byte serial number.
 * The constructors only build the master keys. setSn fills the three card keys by encrypting a
 * 16-byte diversification block under each master key with cipherEcb.
 */
package com.dramevik.mw.icc.gp;

import com.dramevik.mw.icc.util.DesKeys;

import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.DESedeKeySpec;

public class DiversifiedBySnKeySet extends KeySet {

    /**
     * Master keys; the card keys derived from them are stored in fields inherited from KeySet.
     */
    public SecretKey baseDataEncKey;
    public SecretKey baseChannelAuthEncKey;
    public SecretKey baseChannelMacKey;

    public byte[] sn;

    /**
     * Single-key form: the same 16-byte key becomes all three master keys.
     */
    public DiversifiedBySnKeySet(byte[] key) {
        if (key.length != 16)
            throw new RuntimeException("length");

        try {
            // DESedeKeySpec needs 24 key bytes, so each 16-byte key goes through DesKeys.norm24
            // first.
            baseChannelAuthEncKey = keyFactory.generateSecret(new DESedeKeySpec(DesKeys.norm24(key)));
            baseChannelMacKey =     keyFactory.generateSecret(new DESedeKeySpec(DesKeys.norm24(key)));
            baseDataEncKey =        keyFactory.generateSecret(new DESedeKeySpec(DesKeys.norm24(key)));
        }
        catch (GeneralSecurityException e) {
            // Crypto failures are rethrown as Error rather than as a checked exception.
            throw new Error(e);
        }
    }

    public DiversifiedBySnKeySet(byte[] key_enc, byte[] key_mac, byte[] key_kek) {
        if (key_enc.length != 16 || key_mac.length != 16 || key_kek.length != 16)
            throw new RuntimeException("length");

        try {
            baseChannelAuthEncKey = keyFactory.generateSecret(new DESedeKeySpec(DesKeys.norm24(key_enc)));
            baseChannelMacKey =     keyFactory.generateSecret(new DESedeKeySpec(DesKeys.norm24(key_mac)));
            baseDataEncKey =        keyFactory.generateSecret(new DESedeKeySpec(DesKeys.norm24(key_kek)));
        }
        catch (GeneralSecurityException e) {
            throw new Error(e);
        }
    }

    public void setSn(byte[] newSn) {
        if (newSn.length != 4)
            throw new RuntimeException("sn");

        // The same serial as last time means the keys already match, so derivation is skipped; on
        // the first call sn is null, so keys are always derived.
        if (Arrays.equals(newSn, sn))
            return;

        // Block layout: bytes 2-5 and 10-13 hold the serial, byte 6 is 0xF0, byte 14 is 0x0F,
        // bytes 7 and 15 carry the key index set below, and the rest stay zero.
        byte[] output = new byte[16];
        System.arraycopy(newSn, 0, output, 2, 4);
        output[6] = (byte)0xf0;
        System.arraycopy(newSn, 0, output, 10, 4);
        output[14] = (byte)0x0f;

        try {
            // authEnc
            output[7] = 0x01;
            // Index 1 selects the channel authentication and encryption key; indexes 2 and 3 below
            // select the MAC and data-encryption keys.
            output[15] = 0x01;

            // Each derivation re-initializes the shared cipher with its own master key before
            // encrypting the same block.
            cipherEcb.init(Cipher.ENCRYPT_MODE, baseChannelAuthEncKey);
            byte[] authEncKey = cipherEcb.doFinal(output);

            // The 16-byte ECB output is normalized to 24 bytes in the same way as the master keys.
            cardChannelAuthEncKey = keyFactory.generateSecret(new DESedeKeySpec(DesKeys.norm24(authEncKey)));

            // mac
            output[7] = 0x02;
            output[15] = 0x02;

            cipherEcb.init(Cipher.ENCRYPT_MODE, baseChannelMacKey);
            byte[] macKey = cipherEcb.doFinal(output);

            cardChannelMacKey = keyFactory.generateSecret(new DESedeKeySpec(DesKeys.norm24(macKey)));

            // dataEnc
            output[7] = 0x03;
            output[15] = 0x03;

            cipherEcb.init(Cipher.ENCRYPT_MODE, baseDataEncKey);
            byte[] dataEncKey = cipherEcb.doFinal(output);

            cardDataEncKey = keyFactory.generateSecret(new DESedeKeySpec(DesKeys.norm24(dataEncKey)));
        }
        catch (GeneralSecurityException e) {
            throw new Error(e);
        }

        // Stored only after all three keys are derived, so a thrown Error leaves the old serial in
        // place and the next call derives again; the caller's array is kept, not copied.
        sn = newSn;
    }
}
