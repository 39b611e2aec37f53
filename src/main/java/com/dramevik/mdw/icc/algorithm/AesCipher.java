/*
 * Wraps a JCE AES cipher in four modes: CBC or ECB, each with either no padding or ISO 9797 method
 * 2 padding. The JCE transform is always NoPadding, and any padding is added and stripped in this
 * class. encrypt reinitializes the shared inherited cipher with an all-zero IV for CBC.
 * encryptWithIv and decryptWithIv go through initCipher with a caller-supplied 16-byte IV. Every
 * call initializes the cipher before doFinal, so no chaining carries over between calls.
 */
package com.dramevik.mdw.icc.algorithm;

import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * This class provides an implementation of the AES Encryption/Decryption algorithms as defined by NIST.
 */
public final class AesCipher extends BlockCipher{
    private SecretKeySpec m_secretKeySpec;
    private AesMode m_Mode;
    /**
     * Maps each mode to a JCE transform. Both ISO9797 modes map to NoPadding because their padding
     * is done by hand below.
     */
    private static final Map<AesMode, String> TRANSFORMS;

    /**
     * Enumeration holding different modes of operation.
     */
    public enum AesMode{
        /** No Padding and CBC Mode.*/
        CBC_NO_PAD,
        /** No Padding and ECB Mode.*/
        ECB_NO_PAD,
        /** ISO9797 M2 padding and CBC Mode.*/
        CBC_ISO9797_M2,
        /** ISO9797 M2 padding and ECB Mode.*/
        ECB_ISO9797_M2
    }

    static {
        TRANSFORMS = new HashMap<>();
        TRANSFORMS.put(AesMode.CBC_NO_PAD, "AES/CBC/NoPadding");
        TRANSFORMS.put(AesMode.ECB_NO_PAD, "AES/ECB/NoPadding");
        TRANSFORMS.put(AesMode.CBC_ISO9797_M2, "AES/CBC/NoPadding");
        TRANSFORMS.put(AesMode.ECB_ISO9797_M2, "AES/ECB/NoPadding");
    }

    /**
     * Constructor to create AesCipher object.
     *
     * @param mode The AesMode.
     * @param key The AES key.
     */
    public AesCipher(AesMode mode, byte[] key) {
        super(TRANSFORMS.get(mode));
        this.m_Mode = mode;
        // SecretKeySpec does not check the length, so a key that AES rejects fails only when a
        // method initializes the cipher.
        m_secretKeySpec = new SecretKeySpec(key, "AES");
        super.setKey(m_secretKeySpec);
    }

    private void initCipher(int opmode, byte[] initialValue) {
        // A 16-byte IV is required in every mode, including ECB, where it is then not used.
        if (initialValue.length != 16){
            throw new RuntimeException("Wrong initialValue length");
        }
        try{
            switch(m_Mode){
                case CBC_NO_PAD:
                case CBC_ISO9797_M2: {
                    IvParameterSpec ivParameterSpec = new IvParameterSpec(initialValue);
                    cipher.init(opmode, m_secretKeySpec, ivParameterSpec);
                    break;
                }
                case ECB_ISO9797_M2:
                case ECB_NO_PAD:
                default:
                    cipher.init(opmode, m_secretKeySpec);
                    break;
            }
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }
    }

    /**
     * Strips method 2 padding by skipping trailing zeros back to a 0x80 byte, which is dropped
     * with them. Example: 41 42 80 00 00 returns 41 42. Data ending in a byte other than 0 or 0x80
     * is returned unchanged.
     */
    private static byte[] removePadding(byte[] data) {
        if(data.length == 0 || (data[data.length - 1] != 0 && data[data.length -1] != (byte) 0x80)){
            return data;
        } else {
            int index = data.length - 1;
            if (data[index] != (byte)0x80) {
                while (data[index] == 0) {
                    index--;
                }
            }

            // The zero run stopped on a byte other than 0x80, so the data does not end in method 2
            // padding.
            if ((data[index] != (byte)0x80)) {
                throw  new RuntimeException("Wrong padding");
            } else {
                byte[] unpadded = new byte[index];
                System.arraycopy(data, 0, unpadded, 0, index);
                return unpadded;
            }
        }
    }

    /**
     * Method to encrypt the given data.
     *
     * @param data Data to be encrypted.
     * @return Encrypted Data.
     */
    @Override
    public final byte[] encrypt(byte[] data) {
        try {
            switch (m_Mode) {
                case CBC_ISO9797_M2:
                case CBC_NO_PAD: {
                    // CBC encryption here always starts from an all-zero IV.
                    byte[] initialVector = new byte[16];
                    IvParameterSpec ivspec = new IvParameterSpec(initialVector);
                    cipher.init(Cipher.ENCRYPT_MODE, m_secretKeySpec, ivspec);
                    break;
                }
                case ECB_ISO9797_M2:
                case ECB_NO_PAD:
                default:
                    cipher.init(Cipher.ENCRYPT_MODE, m_secretKeySpec);
                    break;
            }
        } catch (GeneralSecurityException exception) {
            exception.printStackTrace();
        }
        byte[] padded;
        switch(m_Mode){
            case CBC_NO_PAD:
            case ECB_NO_PAD: {
                // NO_PAD modes prepend zeros up to a whole block. For example, 20 bytes give 20 +
                // (16 - 4) % 16 = 32, with the data at offset 12. 32 bytes stay 32, because the
                // outer % 16 turns a full 16 into 0.
                int resultLength = data.length + (16 - (data.length) % 16) % 16;
                padded = new byte[resultLength];
                System.arraycopy(data, 0, padded, resultLength - data.length, data.length);
                break;
            }
            case CBC_ISO9797_M2:
            case ECB_ISO9797_M2:{
                // Method 2 padding always adds 1 to 16 bytes. For example, 20 bytes become 32 with
                // 0x80 at index 20, and 16 bytes become 32 with 0x80 at index 16. The remaining
                // bytes are zero from array creation.
                padded = new byte[data.length + (16 - (data.length % 16))];
                System.arraycopy(data, 0, padded, 0, data.length);
                padded[data.length] = (byte)0x80;
                break;
            }
            // No declared mode reaches this branch.
            default: {
                padded = data;
                break;
            }
        }

        try {
            return cipher.doFinal(padded);
        } catch (GeneralSecurityException e) {
            throw new Error(e);
        }
    }

    /**
     * Method to encrypt data with given initial vector using the key.
     *
     * @param initialValue The initial vector.
     * @param data Data to be encrypted.
     * @return Encrypted data.
     */
    @Override
    public final byte[] encryptWithIv(byte[] initialValue, byte[] data){
        // The padding below matches encrypt; only the source of the IV differs.
        initCipher(Cipher.ENCRYPT_MODE, initialValue);
        byte[] padded;
        switch(m_Mode){
            case CBC_NO_PAD:
            case ECB_NO_PAD: {
                int resultLength = data.length + (16 - (data.length) % 16) % 16;
                padded = new byte[resultLength];
                System.arraycopy(data, 0, padded, resultLength - data.length, data.length);
                break;
            }
            case CBC_ISO9797_M2:
            case ECB_ISO9797_M2:{
                padded = new byte[data.length + (16 - (data.length % 16))];
                System.arraycopy(data, 0, padded, 0, data.length);
                padded[data.length] = (byte)0x80;
                break;
            }
            default: {
                padded = data;
                break;
            }
        }

        try {
            return cipher.doFinal(padded);
        } catch (GeneralSecurityException e) {
            throw new Error(e);
        }
    }

    /**
     * Method to decrypt given data using given iv and key.
     *
     * @param initialValue The initial vector.
     * @param data Data to be decrypted.
     * @return Decrypted data.
     */

    @Override
    public final byte[] decryptWithIv(byte[] initialValue, byte[] data) {
        initCipher(Cipher.DECRYPT_MODE, initialValue);
        byte[] decrypted;
        try {
            // Data whose length is not a multiple of 16 makes doFinal throw, which is rethrown as
            // an Error.
            decrypted = cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new Error(e);
        }
        switch (m_Mode){
            case CBC_ISO9797_M2:
            case ECB_ISO9797_M2: {
                return removePadding(decrypted);
            }
            case CBC_NO_PAD:
            case ECB_NO_PAD: {
                // Zeros prepended by NO_PAD encryption are not removed here.
                return decrypted;
            }
            default: return decrypted;
        }

    }
}
