/*
 * Wraps a JCE triple-DES cipher in the same four modes as AesCipher, with an 8-byte block. The JCE
 * transform is always NoPadding, and the ISO9797 modes add or strip 0x80-and-zeros padding in this
 * class. Keys of 8, 16 or 24 bytes are expanded to 24 bytes with parity set by DesKeyUtil before a
 * DESede key is built. Unlike AesCipher, the NO_PAD modes pad nothing, so their input must already
 * be a multiple of 8 bytes.
 */
package com.dramevik.mdw.icc.algorithm;

import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Class providing an implementation of triple-DES encryption and decryption with various modes of operation.
 */

public final class DesCipher extends BlockCipher {

    private SecretKey key3;
    private DesMode m_Mode;
    /**
     * Shared by all instances and created once at class loading. If no DESede provider is
     * available, class loading fails with an Error.
     */
    private static SecretKeyFactory keyFactory;
    private static final Map<DesMode, String> MODE_TRANSFORMS;

    static {
        try {
            keyFactory = SecretKeyFactory.getInstance("DESede");
        } catch (GeneralSecurityException e) {
            throw new Error(e);
        }

        MODE_TRANSFORMS = new HashMap<>();
        MODE_TRANSFORMS.put(DesMode.CBC_NO_PAD, "DESede/CBC/NoPadding");
        MODE_TRANSFORMS.put(DesMode.ECB_NO_PAD, "DESede/ECB/NoPadding");
        MODE_TRANSFORMS.put(DesMode.CBC_ISO9797_M2, "DESede/CBC/NoPadding");
        MODE_TRANSFORMS.put(DesMode.ECB_ISO9797_M2, "DESede/ECB/NoPadding");
    }

    /**
     *  Enumeration holding different modes of operation.
     */

    public enum DesMode {
        /** No Padding and CBC Mode.*/
        CBC_NO_PAD,
        /** No Padding and ECB Mode.*/
        ECB_NO_PAD,
        /** ISO9797 M2 padding and CBC Mode.*/
        CBC_ISO9797_M2,
        /** ISO9797 M2 padding and ECB Mode.*/
        ECB_ISO9797_M2
    }

    /**
     * Constructor for DesCipher which is used to initialize mode of operation and key.
     *
     * @param mode The mode of operation.
     * @param key2 The Key to be used for encryption.
     */

    public DesCipher(DesMode mode, byte[] key2) {
        super(MODE_TRANSFORMS.get(mode));
        this.m_Mode = mode;
        try {
            // expandKey throws for lengths other than 8, 16 or 24. A 16-byte key K1||K2 becomes
            // K1||K2||K1, and an 8-byte key is repeated three times.
            key3 = keyFactory.generateSecret(new DESedeKeySpec(DesKeyUtil.expandKey(key2)));
            super.setKey(key3);
        } catch (GeneralSecurityException e) {
              throw new Error(e);
        }

    }

    private void initCipher(int opmode, byte[] initialValue) {
        // An 8-byte IV is required in every mode, even ECB, where it is not used.
        if(initialValue.length != 8){
            throw new RuntimeException("Wrong initialValue length");
        }
        try{
            IvParameterSpec ivParameterSpec;
            switch(m_Mode){
                case CBC_NO_PAD:
                case CBC_ISO9797_M2:{
                    ivParameterSpec = new IvParameterSpec(initialValue);
                    cipher.init(opmode, key3, ivParameterSpec);
                    break;
                }
                case ECB_NO_PAD:
                case ECB_ISO9797_M2:
                default:
                    cipher.init(opmode, key3);
                    break;
            }
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }
    }

    /**
     * Walks back over trailing zeros and drops them together with the byte where the run stops,
     * without checking that this byte is 0x80. Examples: 41 42 80 00 returns 41 42, and 41 42 00
     * returns 41. Data ending in 0x80 loses only that byte, and data ending in any other nonzero
     * byte is returned as is.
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

            byte[] unpadded = new byte[index];
            System.arraycopy(data, 0, unpadded, 0, index);
            return unpadded;
        }
    }

    /**
     * Method to encrypt the given data depending on mode of operation.
     *
     * @param data Data to be encrypted.
     * @return Encrypted Data.
     */

    @Override
    public final byte[] encrypt(byte[] data) {
        try {
            IvParameterSpec ivSpec = null;
            switch(m_Mode){
                case CBC_NO_PAD:
                case CBC_ISO9797_M2:{
                    // CBC encryption here always starts from an all-zero IV.
                    byte[] initialVector = {0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
                    ivSpec = new IvParameterSpec(initialVector);
                    cipher.init(Cipher.ENCRYPT_MODE, key3, ivSpec);
                    break;
                }
                case ECB_NO_PAD:
                case ECB_ISO9797_M2:
                default:
                    cipher.init(Cipher.ENCRYPT_MODE, key3);
                    break;
            }
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }

        byte[] padded;
        switch(m_Mode){
            case CBC_NO_PAD:
            case ECB_NO_PAD: {
                // No padding is added, so a length that is not a multiple of 8 makes doFinal
                // throw, which is rethrown as an Error.
                padded = data;
                break;
            }
            case CBC_ISO9797_M2:
            case ECB_ISO9797_M2:{
                // Always adds 1 to 8 bytes. For example, 5 bytes become 8 with 0x80 at index 5,
                // and 8 bytes become 16 with 0x80 at index 8.
                padded = new byte[data.length + (8 - (data.length % 8))];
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
     * Method to encrypt given data using given iv and key.
     *
     * @param initialValue The initial vector.
     * @param data Data to be encrypted.
     * @return Encrypted data.
     */

    @Override
    public final byte[] encryptWithIv(byte[] initialValue, byte[] data) {
        // The padding below matches encrypt, but the IV comes from the caller through initCipher.
        initCipher(Cipher.ENCRYPT_MODE, initialValue);
        byte[] padded;
        switch(m_Mode){
            case CBC_NO_PAD:
            case ECB_NO_PAD: {
                padded = data;
                break;
            }
            case CBC_ISO9797_M2:
            case ECB_ISO9797_M2:{
                padded = new byte[data.length + (8 - (data.length % 8))];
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
     * Decrypts with the caller's 8-byte IV and strips method 2 padding in the ISO9797 modes. The
     * data must be a multiple of 8 bytes, or the failure from doFinal is rethrown as an Error.
     */
    @Override
    public final byte[] decryptWithIv(byte[] initialValue, byte[] data) {
        initCipher(Cipher.DECRYPT_MODE, initialValue);
        byte[] decrypted = null;
        try {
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
                // NO_PAD decryption returns every decrypted byte, leading zeros included.
                return decrypted;
            }
            default: {
                return decrypted;
            }
        }

    }

}
