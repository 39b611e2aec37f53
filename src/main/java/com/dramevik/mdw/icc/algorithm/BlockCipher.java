package com.dramevik.mdw.icc.algorithm;

import java.security.GeneralSecurityException;
import java.security.Key;

import javax.crypto.Cipher;

/**
 *  This class provides an block cipher implementation of the Encryption/Decryption algorithms.
 */

public abstract class BlockCipher {
    /**
     * The underlying cipher.
     */

    protected Cipher cipher;
    private Key key;

    /**
     * Constructor for BlockCipher class.
     *
     * @param transformation The transformation string.
     */
    public BlockCipher(String transformation){
        try {
            // An unknown transformation is only printed, which leaves cipher null until the first
            // use.
            cipher = Cipher.getInstance(transformation);
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }
    }

    /**
     * Method to strip leading zeros from the give byte array.
     *
     * @param data Data with leading zeros.
     * @return Stripped data.
     */
    protected static byte[] stripLeadingZeros(byte[] data) {
        // Skips leading zero bytes and returns the rest. An all-zero or empty array overruns the
        // index and throws. Example: {00, 00, 05, 06} gives {05, 06}.
        int i = 0;
        while( data[i++] == 0) {}
        byte[] actualValue = new byte[data.length - i+1];
        System.arraycopy(data, i-1, actualValue, 0, actualValue.length);
        return actualValue;
    }

    /**
     * Method to set encryption/decryption key.
     *
     * @param keyspec The Key.
     */
    protected final void setKey(Key keyspec){
        key = keyspec;

    }

    /**
     * Method to encrypt the given data.
     *
     * @param data Data to be encrypted.
     * @return Encrypted Data.
     */
    public byte[] encrypt(byte[] data) {
        try {
            // Any init failure is printed only, and doFinal then runs on whatever state the cipher
            // already had.
            cipher.init(Cipher.ENCRYPT_MODE, key);
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }
        try {
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new Error(e);
        }
    }

    /**
     * Unimplemented method to encryptWithIv.
     *
     * @param initialValue The initial vector.
     * @param data Data to be encrypted.
     * @return Encrypted Data.
     */

    public byte[] encryptWithIv(byte[] initialValue, byte[] data) {
        // Subclasses that support explicit IVs override this. The base class always throws.
        throw new RuntimeException("Method not implemented");
    }

    /**
     * Unimplemented method to decryptWithIv.
     *
     * @param initialValue The initial vector.
     * @param data Data to be decrypted.
     * @return Decrypted Data.
     */

    public byte[] decryptWithIv(byte[] initialValue, byte[] data) {
        throw new RuntimeException("Method not implemented");
    }
}
