package com.dramevik.mw.icc.util;

/**
 * CMAC helper: derives the subkeys K1 and K2 and masks the last block before a CBC-MAC.
 */
public class CmacUtil {
    /**
     * Constant Rb to be xored with last generated subkey
     */
    public static final byte AES_BIT_STRING_LAST_BYTE = (byte) 0x87;

    /**
     * Constant Rb to be xored with last generated subkey
     */
    public static final byte DES_BIT_STRING_LAST_BYTE = (byte) 0x1B;

    /**
     * The block size for a DES key
     */
    public static final byte DES_BLOCK_SIZE = 8;

    /**
     * The block size for a AES key
     */
    public static final byte AES_BLOCK_SIZE = 16;

    public int sBlockSize;

    public CryptoUtil oCryptoUtil;

    public SignatureUtil oSignatureUtil;
    /**
     * Subkey K1 is used for complete last blocks, and K2 for padded ones.
     */
    public byte[] baSubKey1;
    public byte[] baSubKey2;

    public CmacUtil(byte[] key, LdsConstants.KeyType keyType) {
        byte lastBlock;


        // define block size and signature encryption algorithm
        switch (keyType) {
            case DES:
                oSignatureUtil = new DesSignatureUtil(key);
                // DES CBC mode here has a zero IV, so encrypting the zero block below gives E(K,
                // 0).
                oCryptoUtil = new DesCryptoUtil(DesCryptoUtil.CipherDesAlgo.CBC_NO_PAD, key);
                sBlockSize = DES_BLOCK_SIZE;
                lastBlock = DES_BIT_STRING_LAST_BYTE;
                break;

            case AES:
                oSignatureUtil = new AesSignatureUtil(key);
                oCryptoUtil = new AesCryptoUtil(AesCryptoUtil.CipherAesAlgo.CBC_NO_PAD, key);
                sBlockSize = AES_BLOCK_SIZE;
                lastBlock = AES_BIT_STRING_LAST_BYTE;
                break;

            default:
                throw new RuntimeException("Invalid Key Type");
        }

        // generate the subkeys
        generateSubKeys(lastBlock);
    }

    /**
     * Compute subkey
     *
     * @param prevKey
     * @param lastBlock
     * @return subkey
     */
    private byte[] computeKey(byte[] prevKey, byte lastBlock) {
        // Left-shifts the block by one bit, then XORs Rb into the last byte when the top bit was
        // set.
        byte[] bBUFF = new byte[sBlockSize];
        int msb = 0;
        int i;
        int carry = 0;

        // check if the K has a 1 in the MSB
        for (i = sBlockSize - 1; i >= 0; i--) {
            if ((prevKey[i] & 0x80) == 128) {
                msb = 1;
                bBUFF[i] = (byte) ((prevKey[i] << 1) | carry);
                carry = 1;
            } else {
                msb = 0;
                bBUFF[i] = (byte) ((prevKey[i] << 1) | carry);
                carry = 0;
            }
        }

        // msb ends up as the top bit of byte 0, because that byte is processed last.
        if (msb == 1) {
            bBUFF[sBlockSize - 1] = (byte) (bBUFF[sBlockSize - 1] ^ lastBlock);
        }
        return bBUFF;

    }

    private void generateSubKeys(byte lastBlock) {
        byte[] L = new byte[sBlockSize];
        // compute K
        byte[] KK = oCryptoUtil.encrypt(L);
        baSubKey1 = computeKey(KK, lastBlock);
        baSubKey2 = computeKey(baSubKey1, lastBlock);
    }

    /**
     * Provide the blocksize that the session is using.
     *
     * @return the blocksize used
     */
    public int getSessionBlocksize() {
        return sBlockSize;
    }

    /**
     * Mask the last block generated with the CMAC keys.
     *
     * @param message Message to be masked
     * @param isLastBlock true if this is the last block
     * @return masked last block of the message
     */
    public byte[] maskLastBlock(byte[] message, boolean isLastBlock) {
        byte[] K = null;
        byte[] alignedPayload = message;

        // is 16 bytes a valid input for AES; empty input has no complete block, so it is padded
        boolean validDataLength = (alignedPayload.length != 0 && alignedPayload.length % sBlockSize == 0);

        // if input data is not multiple of the aes block size, apply padding
        if (validDataLength) {
            K = baSubKey1;
        } else {
            alignedPayload = padUsingISO9797(message);
            K = baSubKey2;
        }

        // isLastBlock asks for K1 only when the last block is complete; a padded one keeps K2.
        if (isLastBlock && validDataLength)
            K = baSubKey1;

        byte[] input = alignedPayload;
        byte[] tmpK = K;
        // input is modified in place, so the caller's array is changed whenever no padding was
        // applied.
        byte[] bLastBlock = input;

        int j = 0;
        for (int i = input.length - sBlockSize; i < input.length; i++, j++) {
            bLastBlock[i] = (byte) (input[i] ^ tmpK[j]);
        }
        return bLastBlock;

    }

    /**
     * Add ISO9797 Padding to message
     *
     * @param message Message to be padded
     * @return message already padded
     */
    public byte[] padUsingISO9797(byte[] message) {

        // One extra byte is reserved for the 0x80 marker; the rest is zero fill. For example, 20
        // bytes padded for AES become 32.
        int fullDataLength = message.length + 1;
        // get number of fillers needed to make the data block full
        short numFillerBytes = (short) (sBlockSize - (fullDataLength % sBlockSize));

        // check if data is already of desired size (no additional filler byte)
        if (numFillerBytes == sBlockSize)
            numFillerBytes = 0;

        // initialize so padding is zero-filled if necessary
        byte[] paddedData = new byte[fullDataLength + numFillerBytes];

        // copy in the data to be padded
        int i = ByteArrays.copy(message, (short) 0, paddedData, (short) 0, fullDataLength - 1);

        // add the 0x80 byte as the final filler before the null bytes
        paddedData[i] = (byte) 0x80;

        return paddedData;
    }

    public byte[] sign(byte[] payload, int macLength, boolean isLastBlock) {
        // A copy is passed to maskLastBlock so that the caller's payload is not modified.
        byte[] signPayload = new byte[payload.length];
        ByteArrays.copy(payload, (short) 0, signPayload, (short) 0x00, payload.length);
        signPayload = maskLastBlock(signPayload, isLastBlock);

        byte[] lastBlock = oSignatureUtil.sign(signPayload);
        byte[] result = new byte[macLength];
        // macLength must not exceed the returned MAC length, or copy throws.
        ByteArrays.copy(lastBlock, (short) (0), result, (short) 0x00, macLength);
        return result;
    }

    public byte[] sign(byte[] payload, boolean isLastBlock) {
        byte[] signPayload = new byte[payload.length];
        ByteArrays.copy(payload, (short) 0, signPayload, (short) 0x00, payload.length);
        signPayload = maskLastBlock(signPayload, isLastBlock);

        return oSignatureUtil.sign(signPayload);
    }

    public boolean verify(byte[] data, byte[] MAC) {
        // This overload masks a copy of data, so the caller's array is not changed.
        data = maskLastBlock(data.clone(), false);
        return oSignatureUtil.verify(data, MAC);
    }

    public boolean verify(byte[] data, byte[] MAC, int MACBufferOffset) {
        byte[] signPayload = new byte[data.length];
        ByteArrays.copy(data, (short) 0, signPayload, (short) 0x00, data.length);
        byte[] block = maskLastBlock(signPayload, false);
        byte[] mac = oSignatureUtil.sign(block);

        // Only the first MACBufferOffset bytes are compared, so this value acts as the MAC length.
        return ByteArrays.compare((mac), 0, (MAC), 0, MACBufferOffset) == 0x00;
    }
}
