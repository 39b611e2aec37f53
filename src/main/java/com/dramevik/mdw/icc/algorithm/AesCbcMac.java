/*
 * Computes a 16-byte AES CBC-MAC. transform reinitializes the CBC cipher with an all-zero IV,
 * passes the whole message through update, and returns the last ciphertext block. No padding is
 * added, so the message must already be a non-empty multiple of 16 bytes. CmacEngine pads and
 * masks its data before calling.
 */
package com.dramevik.mdw.icc.algorithm;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * This class provides an implementation of Message Authentication Code using AES based CBC method.
 */

public final class AesCbcMac extends ByteTransform {
    private Cipher cbcCipher;
    private Cipher ecbCipher;
    private SecretKeySpec key;
    private byte[] buffer;
    private short macLength;
    private byte state;
    private int bufferedBytes;
    private byte[] lastBlock;

    /**
     * Constructor to create AesCbcMac instance using the given AES key.
     *
     * @param keyEnc AES Key.
     */
    public AesCbcMac(byte[] keyEnc) {
        try {
            cbcCipher = Cipher.getInstance("AES/CBC/NoPadding");
            ecbCipher = Cipher.getInstance("AES/ECB/NoPadding");
        } catch (GeneralSecurityException e) {
            throw new Error(e);
        }

        // SecretKeySpec does not check the key length here, so a key that AES rejects surfaces as
        // an Error from cbcCipher.init in transform.
        key = new SecretKeySpec(keyEnc, "AES");
        macLength = 16;
    }

    private void update(byte[] input, int cursor, int len){

        if(buffer == null) {
            throw new RuntimeException("INVALID_INIT");
        }

        if((bufferedBytes > 0) && (bufferedBytes + len >= 16)){
            System.arraycopy(input, 0, buffer, bufferedBytes, 16 - bufferedBytes);
            lastBlock = cbcCipher.update(buffer);
            len -= (16 - bufferedBytes);
            cursor += (16 - bufferedBytes);
            bufferedBytes = 0;
        }

        // The CBC cipher carries its own chaining across update calls, so only the latest 16-byte
        // output block needs keeping.
        while(len >= 16) {
            lastBlock = cbcCipher.update(input, cursor, 16);
            cursor += 16;
            len -= 16;
        }

        // Bytes short of a whole block are stashed in buffer, and transform rejects any that are
        // left over.
        if(len > 0) {
            System.arraycopy(input, cursor, buffer, bufferedBytes, len);
            bufferedBytes += len;
        }
    }

    /**
     * Method to perform message authentication.
     *
     * @param messageBytes Actual message.
     * @return The MAC of the message.
     */
    @Override
    public final byte[] transform(byte[] messageBytes){

        state = 1;

        byte[] initialVector = new byte[16];
        try {
            IvParameterSpec ivspec = new IvParameterSpec(initialVector);
            cbcCipher.init(Cipher.ENCRYPT_MODE, key, ivspec);
            ecbCipher.init(Cipher.ENCRYPT_MODE, key);
        } catch (GeneralSecurityException e) {
            throw new Error(e);
        }

        buffer = new byte[16];
        bufferedBytes = 0;
        lastBlock = null;

        if(state != 1) {
            throw new RuntimeException("INVALID_INIT");
        }

        update(messageBytes, 0, messageBytes.length);

        // Example: a 20-byte message encrypts one block and leaves 4 bytes buffered, so it is
        // rejected. A 32-byte message yields two blocks and returns the second.
        if (bufferedBytes > 0) {
            throw new RuntimeException("ILLEGAL_USE");
        }
        bufferedBytes = 0;
        // An empty message produces no block, so lastBlock stays null.
        if (lastBlock == null) {
            throw new RuntimeException("ILLEGAL_USE");
        }

        byte[] toReturn = new byte[macLength];
        System.arraycopy(lastBlock, 0, toReturn, 0, macLength);
        return toReturn;
    }

}
