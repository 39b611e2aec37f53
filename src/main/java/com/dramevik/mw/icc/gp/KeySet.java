/*
 * Holds a card's static keys and derives session keys from them for SCP01, SCP02 or SCP03, storing
 * the results in public fields that are read after setup. Each setup method overwrites the session
 * fields it derives, and finSession clears all of them again. DES work goes through a key factory
 * and ciphers created once per JVM in the static block, while SCP03 creates its own AES cipher on
 * each call.
 */
package com.dramevik.mw.icc.gp;

import com.dramevik.mw.icc.util.DesKeys;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public abstract class KeySet {
    /**
     * Zero IV for the CBC derivations in setupScp02Session.
     */
    public static final IvParameterSpec nullIv = new IvParameterSpec(new byte[8]);
    public static SecretKeyFactory keyFactory;
    /**
     * These DES ciphers are shared across all instances and are not thread-safe. setupScp03Session
     * uses its own AES cipher and leaves them as they are.
     */
    public static Cipher cipherEcb;
    public static Cipher cipherCbc;
    /**
     * The card keys, which the setup methods read; the session fields below hold what is derived
     * from them.
     */
    public SecretKey cardChannelAuthEncKey;
    public SecretKey cardChannelMacKey;
    public SecretKey cardDataEncKey;
    public SecretKey sessionChannelAuthEncKey;
    public SecretKey sessionChannelCMacKey;
    public SecretKey sessionChannelCMacHalfKey;
    public SecretKey sessionChannelRMacKey;
    public SecretKey sessionChannelRMacHalfKey;
    public SecretKey sessionDataEncKey;

    public KeySet() {
    }

    /**
     * Only the session keys are cleared; the card keys stay for the next session. Where SCP01 or
     * SCP03 made sessionDataEncKey point to cardDataEncKey, only that reference is dropped.
     */
    public void finSession() {
        this.sessionChannelAuthEncKey = null;
        this.sessionChannelCMacKey = null;
        this.sessionChannelCMacHalfKey = null;
        this.sessionChannelRMacKey = null;
        this.sessionChannelRMacHalfKey = null;
        this.sessionDataEncKey = null;
    }

    /**
     * The derivation data interleaves the halves of the challenges: bytes 0-3 are host[4..7], 4-7
     * are card[0..3], 8-11 are host[0..3] and 12-15 are card[4..7]. Both challenges therefore need
     * at least 8 bytes.
     */
    public void setupScp01Session(byte[] hostChallenge, byte[] cardChallenge) {
        byte[] plain = new byte[16];
        System.arraycopy(hostChallenge, 0, plain, 8, 4);
        System.arraycopy(hostChallenge, 4, plain, 0, 4);
        System.arraycopy(cardChallenge, 0, plain, 4, 4);
        System.arraycopy(cardChallenge, 4, plain, 12, 4);

        try {
            // Mode 1 is Cipher.ENCRYPT_MODE. The 16-byte ECB output goes through DesKeys.norm24
            // before DESedeKeySpec, which needs at least 24 bytes.
            cipherEcb.init(1, this.cardChannelAuthEncKey);
            this.sessionChannelAuthEncKey = keyFactory.generateSecret(new DESedeKeySpec(DesKeys.norm24(cipherEcb.doFinal(plain))));
            cipherEcb.init(1, this.cardChannelMacKey);
            this.sessionChannelCMacKey = keyFactory.generateSecret(new DESedeKeySpec(DesKeys.norm24(cipherEcb.doFinal(plain))));
            // The data encryption key is used as it is, not derived.
            this.sessionDataEncKey = this.cardDataEncKey;
        } catch (GeneralSecurityException e) {
            throw new Error(e);
        }
    }

    /**
     * The derivation block is 01 cc ss ss followed by twelve zero bytes, where ss ss is the
     * two-byte sequence counter and cc is the per-key constant set below. Each result comes from
     * one CBC encryption with a zero IV.
     */
    public void setupScp02Session(byte[] sequenceCounter) {
        byte[] plain = new byte[16];
        plain[0] = 1;
        System.arraycopy(sequenceCounter, 0, plain, 2, 2);

        try {
            cipherCbc.init(1, this.cardChannelAuthEncKey, nullIv);
            // The constant 0x82 derives the channel encryption key from the card's encryption key.
            plain[1] = -126;
            byte[] keyMaterial = cipherCbc.doFinal(plain);
            this.sessionChannelAuthEncKey = keyFactory.generateSecret(new DESedeKeySpec(DesKeys.norm24(keyMaterial), 0));
            // One init serves both MAC derivations: doFinal returns the cipher to its initialized
            // state, so the 0x02 block below is also encrypted with the card MAC key and a zero
            // IV.
            cipherCbc.init(1, this.cardChannelMacKey, nullIv);
            plain[1] = 1;
            keyMaterial = cipherCbc.doFinal(plain);
            // The half keys are built from only the first 8 bytes of the output.
            this.sessionChannelCMacHalfKey = keyFactory.generateSecret(new DESedeKeySpec(DesKeys.norm24(keyMaterial, 0, 8), 0));
            this.sessionChannelCMacKey = keyFactory.generateSecret(new DESedeKeySpec(DesKeys.norm24(keyMaterial), 0));
            plain[1] = 2;
            keyMaterial = cipherCbc.doFinal(plain);
            this.sessionChannelRMacHalfKey = keyFactory.generateSecret(new DESedeKeySpec(DesKeys.norm24(keyMaterial, 0, 8), 0));
            this.sessionChannelRMacKey = keyFactory.generateSecret(new DESedeKeySpec(DesKeys.norm24(keyMaterial), 0));
            cipherCbc.init(1, this.cardDataEncKey, nullIv);
            // The constant 0x81 derives the data encryption key.
            plain[1] = -127;
            keyMaterial = cipherCbc.doFinal(plain);
            this.sessionDataEncKey = keyFactory.generateSecret(new DESedeKeySpec(DesKeys.norm24(keyMaterial), 0));
        } catch (GeneralSecurityException e) {
            throw new Error(e);
        }
    }

    /**
     * The derivation data is the host challenge followed by the card challenge. With NoPadding,
     * its total length must be a multiple of 16, or doFinal fails and an Error is thrown.
     */
    public void setupScp03Session(byte[] hostChallenge, byte[] cardChallenge) {
        // A local AES cipher, so later SCP01 or SCP02 sessions in the same JVM keep their DES ones.
        Cipher cipherEcb;
        try {
            cipherEcb = Cipher.getInstance("AES/ECB/NoPadding");
        } catch (GeneralSecurityException e) {
            throw new Error(e);
        }

        byte[] plain = new byte[hostChallenge.length + cardChallenge.length];
        System.arraycopy(hostChallenge, 0, plain, 0, hostChallenge.length);
        System.arraycopy(cardChallenge, 0, plain, hostChallenge.length, cardChallenge.length);

        try {
            cipherEcb.init(1, this.cardChannelAuthEncKey);
            byte[] keyMaterial = cipherEcb.doFinal(plain);
            // Each key is encrypted twice. The first output has its first two bytes XORed with 01
            // 82 here, or with 01 01 for the MAC key below, and is then encrypted again under the
            // same card key.
            keyMaterial[0] ^= 1;
            keyMaterial[1] ^= -126;
            cipherEcb.init(1, this.cardChannelAuthEncKey);
            keyMaterial = cipherEcb.doFinal(keyMaterial);
            this.sessionChannelAuthEncKey = new SecretKeySpec(keyMaterial, "AES");
            cipherEcb.init(1, this.cardChannelMacKey);
            keyMaterial = cipherEcb.doFinal(plain);
            keyMaterial[0] ^= 1;
            keyMaterial[1] ^= 1;
            cipherEcb.init(1, this.cardChannelMacKey);
            keyMaterial = cipherEcb.doFinal(keyMaterial);
            this.sessionChannelCMacKey = new SecretKeySpec(keyMaterial, "AES");
            this.sessionDataEncKey = this.cardDataEncKey;
        } catch (GeneralSecurityException e) {
            throw new Error(e);
        }
    }

    static {
        // If any of these algorithms is missing, an Error is thrown during class initialization,
        // and KeySet cannot be used at all.
        try {
            keyFactory = SecretKeyFactory.getInstance("DESede");
            cipherEcb = Cipher.getInstance("DESede/ECB/NoPadding");
            cipherCbc = Cipher.getInstance("DESede/CBC/NoPadding");
        } catch (GeneralSecurityException e) {
            throw new Error(e);
        }
    }
}
