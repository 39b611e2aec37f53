/*
 * Computes a 16-byte AES CBC-MAC: the input is run through AES in CBC mode with no padding and a
 * zero IV, and the last ciphertext block becomes the MAC. sign and verify each call init first,
 * which resets the cipher chain and the partial-block queue. They then push all the data through
 * update and use close to check that no partial block is left over. The input must therefore be a
 * non-empty multiple of 16 bytes, and the caller has to pad it beforehand.
 */
package com.dramevik.mw.icc.util;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES signature (MAC) implementation
 */

public class AesSignatureUtil extends SignatureUtil {

    public byte algorithm;
    /**
     * MAC length in bytes, fixed at 16 by the constructor.
     */
    public short length;
    public byte mode;

    // internal components
    public byte[] lastBlock;
    /**
     * Holds up to 15 bytes that have not yet formed a full block; queueLength counts how many are
     * valid.
     */
    public byte[] queue;
    public int queueLength;

    /**
     * cbc keeps the chaining state across update calls until the next init.
     */
    public Cipher cbc;
    public Cipher fin;
    public SecretKeySpec key;

    /**
     * Supported algorithms
     */
    public static final byte ALG_DES_MAC8_NOPAD = 2;

    // Mode of operation
    public static final byte MODE_SIGN = 1;
    public static final byte MODE_VERIFY = 2;

    /**
     * Create an AesSignature object
     *
     * @param rgbBytes the user defined key
     */
    public AesSignatureUtil(byte[] rgbBytes) {
        try {
            cbc = Cipher.getInstance("AES/CBC/NoPadding");
            fin = Cipher.getInstance("AES/ECB/NoPadding");
        } catch (GeneralSecurityException e) {
            throw new Error(e);
        }
        this.key = new SecretKeySpec(rgbBytes, "AES");

        this.length = 16;
    }

    // ********************
    // * Internal methods *
    // ********************

    private void close() {
        // Leftover bytes mean the input was not a multiple of 16, and this MAC adds no padding, so
        // the call fails.
        if (queueLength > 0) {
            throw new RuntimeException("ILLEGAL_USE");
        }
        queueLength = 0;
    }

    public byte getAlgorithm() {
        return algorithm;
    }

    /**
     * @return maximum size of the MAC in bytes
     */
    public short getLength() {
        return length;
    }

    @Override
    public void init(byte mode) {
        this.mode = mode;
        try {
            // Re-initialising with the fixed IV restarts the chain, so each sign or verify starts
            // fresh.
            cbc.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(new byte[16]));
            fin.init(Cipher.ENCRYPT_MODE, key);
        } catch (GeneralSecurityException e) {
            throw new Error(e);
        }
        queue = new byte[16];
        queueLength = 0;
        // Clearing lastBlock lets sign and verify detect empty input, which produces no block, and
        // report ILLEGAL_USE.
        lastBlock = null;

    }

    @Override
    public byte[] sign(byte[] data) {
        // Any state from earlier update calls is discarded here, so only data passes into the MAC.
        this.init(MODE_SIGN);
        if (mode != MODE_SIGN) {
            throw new RuntimeException("INVALID_INIT");
        }
        update(data, 0, data.length);
        close();
        if (lastBlock == null) {
            throw new RuntimeException("ILLEGAL_USE");
        }
        byte[] sig = new byte[length];
        // The MAC is the final CBC output block.
        System.arraycopy(lastBlock, 0, sig, 0, length);
        return sig;
    }

    public void update(byte[] inBuff, int inOffset, int inLength) {
        if (queue == null) {
            throw new RuntimeException("INVALID_INIT");
        }
        // A partly filled queue is completed first; for example, with queueLength 10 and 20 new
        // bytes, 6 bytes fill and encrypt the queue, and the remaining 14 are queued further down.
        if (queueLength > 0 && queueLength + inLength >= 16) {
            System.arraycopy(inBuff, inOffset, queue, queueLength, 16 - queueLength);
            lastBlock = cbc.update(queue);
            inOffset += (16 - queueLength);
            inLength -= (16 - queueLength);
            queueLength = 0;
        }
        // Full blocks go straight from the input to the cipher, and each output replaces
        // lastBlock.
        while (inLength >= 16) {
            lastBlock = cbc.update(inBuff, inOffset, 16);
            inOffset += 16;
            inLength -= 16;
        }
        if (inLength > 0) {
            System.arraycopy(inBuff, inOffset, queue, queueLength, inLength);
            queueLength += inLength;
        }
    }

    @Override
    public boolean verify(byte[] inBuff, byte[] sigBuff) {
        int inLength = inBuff.length;
        this.init(MODE_VERIFY);
        if (mode != MODE_VERIFY) {
            throw new RuntimeException("CryptoException.INVALID_INIT");
        }
        // A signature of the wrong length is rejected before any data is processed.
        if (sigBuff.length != length) {
            return false;
        }
        update(inBuff, 0, inLength);
        close();
        if (lastBlock == null) {
            throw new RuntimeException("ILLEGAL_USE");
        }
        byte[] sig = new byte[length];
        System.arraycopy(lastBlock, 0, sig, 0, length);
        lastBlock = null;
        // MessageDigest.isEqual compares in time independent of where the arrays differ.
        return MessageDigest.isEqual(sig, sigBuff);
    }
}
