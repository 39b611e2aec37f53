/*
 * Computes an 8-byte MAC over DES-based ciphers. The message is padded with 0x80 and zeros, and
 * every block but the last is chained with single DES under the key's first 8 bytes. The last
 * block is encrypted with triple-DES, using the previous output as its IV. transform resets the
 * buffer and chaining state and hands the whole padded message to update in one call, so each
 * transform call is independent of earlier ones.
 */
package com.dramevik.mdw.icc.algorithm;

import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * This class provides an implementation of Message Authentication Code.
 */

public final class DesMac extends ByteTransform {
    private byte[] buffer;
    private byte[] lastBlock;
    private int bufferLength;

    private SecretKey desedeKey;
    private SecretKey desKey;

    private short macLength;
    private Cipher cbcCipher;
    private Cipher desCipher;

    private static SecretKeyFactory desedeFactory;
    private static SecretKeyFactory desFactory;

    static {
        try {
            desedeFactory = SecretKeyFactory.getInstance("DESede");
            desFactory = SecretKeyFactory.getInstance("DES");
        } catch (GeneralSecurityException e) {

            throw new Error(e);
        }
    }

    /**
     * Constructor to create a DesMac instance using the given key.
     *
     * @param key the 8/16/24-byte key
     */
    public DesMac(byte[] key) {
        try {
            cbcCipher = Cipher.getInstance("DESede/CBC/NoPadding");
            desCipher = Cipher.getInstance("DES/CBC/NoPadding");
        } catch (GeneralSecurityException e) {
            throw new Error(e);
        }
        try {
            desedeKey = desedeFactory.generateSecret(new DESedeKeySpec(DesKeyUtil.expandKey(key)));
            // DESKeySpec reads only the first 8 bytes of the raw key, while desedeKey is built
            // from the full expanded 24-byte key.
            desKey = desFactory.generateSecret(new DESKeySpec(key));
        } catch (GeneralSecurityException e) {
            throw new Error(e);
        }

        macLength = 8;
    }

    private void update(byte[] input, int cursor, int len) {

        if(buffer == null) {
            throw new RuntimeException("INVALID_INIT");
        }

        // Because update sees the whole padded message at once, the len == 8 test selects the
        // final block. Example: a 10-byte message pads to 16. Block one goes through single-DES
        // CBC from a zero IV, and block two goes through triple-DES chained from block one's
        // output.
        while (len >= 8) {
            if(len == 8) {
                // The final block is encrypted with triple-DES, chained from the previous output
                byte[] iv = lastBlock == null ? new byte[8] : lastBlock;
                try {
                    IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);
                    cbcCipher.init(Cipher.ENCRYPT_MODE, desedeKey, ivParameterSpec);
                } catch (InvalidKeyException e) {
                    e.printStackTrace();
                } catch (InvalidAlgorithmParameterException e) {
                    e.printStackTrace();
                }
                lastBlock = cbcCipher.update(input, cursor, 8);
            } else {
                // desCipher is initialized once in transform, so its own CBC chaining links
                // consecutive single-DES blocks.
                lastBlock = desCipher.update(input, cursor, 8);
            }
            cursor += 8;
            len -= 8;
        }
        if(len > 0) {
            System.arraycopy(input, cursor, buffer, bufferLength, len);
            bufferLength += len;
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

        byte[] initialVector = new byte[8];
        try {
            IvParameterSpec ivspec = new IvParameterSpec(initialVector);
            desCipher.init(Cipher.ENCRYPT_MODE, desKey, ivspec);
        } catch (GeneralSecurityException e) {
            throw new Error(e);
        }
        buffer = new byte[8];
        bufferLength = 0;
        lastBlock = null;

        // Padding always adds 1 to 8 bytes. A 5-byte message becomes 8, an 8-byte message becomes
        // 16, and an empty message becomes 8.
        int lenOfWholeBlock = 8 - (messageBytes.length % 8);
        int lenOfMessage = messageBytes.length + lenOfWholeBlock;
        byte[] paddedMessage = new byte[lenOfMessage];
        System.arraycopy(messageBytes, 0, paddedMessage, 0, messageBytes.length);

        paddedMessage[messageBytes.length] = (byte) 0x80;

        update(paddedMessage, 0, paddedMessage.length);

        // The padded input is always a non-empty multiple of 8, so update leaves nothing buffered
        // and sets lastBlock, and these checks do not fire for any message passed to transform.
        if (bufferLength > 0) {
            throw new RuntimeException("ILLEGAL_USE");
        }

        bufferLength = 0;

        if (lastBlock == null) {
            throw new RuntimeException("ILLEGAL_USE");
        }

        // macLength equals the 8-byte block size, so the MAC is the whole final block.
        byte[] toReturn = new byte[macLength];
        System.arraycopy(lastBlock, 0, toReturn, 0, macLength);

        return toReturn;
    }

}
