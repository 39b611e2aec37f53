package com.dramevik.mdw.icc.algorithm;

import com.dramevik.mdw.algorithm.CrtTemplate;

/**
 * This class provides an implementation of CMAC algorithm to compute the message authentication codes.
 */

public final class CmacEngine {
    private byte[] subkey1;
    private byte[] subkey2;
    private int blockSize;

    private BlockCipher blockCipher;
    private ByteTransform macEngine;

    /**
     * Constructor for CmacEngine which is used to initialize with the key size, and engine type.
     *
     * @param key The Key to be used for encryption.
     * @param keyType The KeyType of the key.
     */

    public CmacEngine(byte[] key, CardDataParser.KeyType keyType) {
        // Rb is the CMAC reduction constant for the block size: 0x1b for 64-bit blocks and 0x87
        // for 128-bit blocks.
        byte rb;
        switch(keyType) {
            case DES:
                macEngine = new DesMac(key);
                blockCipher = new DesCipher(DesCipher.DesMode.CBC_NO_PAD, key);
                rb = (byte) 0x1b;
                blockSize = 8;
                break;
            case AES:
                macEngine = new AesCbcMac(key);
                blockCipher = new AesCipher(AesCipher.AesMode.CBC_NO_PAD, key);
                rb = (byte) 0x87;
                blockSize = 16;
                break;
            default:
                throw new RuntimeException("Invalid Key Type");
        }
        deriveSubkeys(rb);
    }

    private void deriveSubkeys(byte rb) {
        // L = E_K(0^blockSize), using the zero-IV CBC encrypt. With a single block this equals
        // ECB.
        byte[] encryptedZeros = blockCipher.encrypt(new byte[blockSize]);

        subkey1 = doubleSubkey(encryptedZeros, rb);
        subkey2 = doubleSubkey(subkey1, rb);

    }

    /**
     * Doubling in GF(2^n): shift left one bit, and if the top bit falls out, XOR Rb into the last
     * byte. Example: 0x80 followed by zeros becomes zeros ending in Rb.
     */
    private byte[] doubleSubkey(byte[] input, byte rb) {
        int x, carry;
        byte[] temp = new byte[blockSize];

        x = doubleSubkey(input, temp);

        carry = x;


        if (carry == 1) {
            temp[blockSize - 1] ^= rb;
        }

        return temp;
    }

    private int doubleSubkey(byte[] input, byte[] output) {
        int carry = 0;

        for (int index = blockSize - 1; index >= 0; index--) {
            int tmp;

            if ((input[index] & (byte) 0x80) == (byte) 0x80) {
                tmp = 1;
            } else {
                tmp = 0;
            }

            // Walks from the last byte to the first, so each byte takes in the top bit of the byte
            // to its right.
            output[index] = (byte) ((input[index] << 1) | carry);
            carry = tmp;
        }

        return carry;
    }

    /**
     * Method to return block size.
     *
     * @return Block size.
     */
    public final int getBlockSize() {
        return blockSize;
    }

    /**
     * Method to compute message authentication code of given data.
     *
     * @param dataToMAC Data to be authenticated.
     * @param padding Not used by this implementation.
     * @return Authentication Code of the given data.
     */
    public final byte[] computeMac(final byte[] dataToMAC, boolean padding) {
        int lenOfMessage = dataToMAC.length;

        int pad = 0;
        byte[] temp, toProcess;

        toProcess = new byte[lenOfMessage];
        CrtTemplate.copyBytes(dataToMAC, 0, toProcess, 0, dataToMAC.length);

        byte[] subkey;
        // A complete final block uses K1. Otherwise the data is padded with 0x80 and zeros and
        // uses K2. Empty input has no complete block, so it is padded and uses K2.
        if(lenOfMessage != 0 && (lenOfMessage % blockSize) == 0){
            subkey = subkey1;
        } else {
            subkey = subkey2;
            // Example with blockSize 16 and 20 bytes: 16 - (21 % 16) = 11, so the padded length is
            // 20 + 1 + 11 = 32.
            short lenOfWholeBlock = (short)(blockSize - ((lenOfMessage+ 1)%blockSize));
            if (lenOfWholeBlock == blockSize) {
                lenOfWholeBlock = 0;
            }
            int lenOfPaddedBlock = lenOfMessage + 1 + lenOfWholeBlock;

            temp = new byte[lenOfPaddedBlock];
            int dstData = CrtTemplate.copyBytes(toProcess, 0, temp, 0, lenOfMessage);

            temp[dstData] = (byte)0x80;
            toProcess = temp;

            lenOfMessage = temp.length;
        }

        // The XOR of the subkey covers only the last block.
        pad = lenOfMessage - blockSize;

        for (int i = pad, ix = 0; i < lenOfMessage; i++, ix++) {
            toProcess[i] ^= subkey[ix];
        }
        return macEngine.transform(toProcess);
    }
}
