/*
 * Extracts a two-byte field from a fixed-layout input array, and defines two enums that sort
 * algorithm identifiers into key families. The constructor uses the reads at other offsets only to
 * check length. The enums are self-contained and are not referenced by the parser.
 */
package com.dramevik.mdw.icc.algorithm;

import java.util.Arrays;

public class CardDataParser {
    private byte[] data;

    /**
     * Arrays.copyOfRange throws only when the start index exceeds the array length, and pads with
     * zeros past the end. So the highest start index, 27, sets the minimum: input of 27 or more
     * bytes is accepted. A null input raises NullPointerException, which this catch does not
     * handle.
     */
    public CardDataParser(byte[] input) throws ArrayIndexOutOfBoundsException {
        try {
            // Only the bytes at 13..15 are kept; the other reads only serve to reject too short input
            Arrays.copyOfRange(input, 2, 3);
            Arrays.copyOfRange(input, 7, 8);
            Arrays.copyOfRange(input, 10, 11);
            // Keeps two bytes, at indexes 13 and 14, because the end index of copyOfRange is
            // exclusive.
            this.data = Arrays.copyOfRange(input, 13, 15);
            Arrays.copyOfRange(input, 17, 19);
            Arrays.copyOfRange(input, 23, 25);
            Arrays.copyOfRange(input, 27, 28);
            return;
        } catch (ArrayIndexOutOfBoundsException e) {
            // Rethrows as a new exception that carries no message and no cause.
            throw new ArrayIndexOutOfBoundsException();
        }
    }

    public byte[] getData() {
        return this.data;
    }

    /**
     * The high nibble of each identifier matches its key family: 0x0_ is DES, 0x1_ AES, 0x2_ RSA,
     * 0x3_ ECC and 0x4_ SHA. For example, 0x32 falls in the 0x3_ group and is paired with
     * KeyType.ECC.
     */
    public enum AlgorithmId {
        DES3_2KEY(0x00, KeyType.DES),
        DES3_3KEY(0x01, KeyType.DES),

        AES_128(0x10, KeyType.AES),
        AES_192(0x11, KeyType.AES),
        AES_256(0x12, KeyType.AES),

        RSA_1024(0x20, KeyType.RSA),
        RSA_1536(0x21, KeyType.RSA),
        RSA_2048(0x22, KeyType.RSA),

        ECC_192(0x30, KeyType.ECC),
        ECC_224(0x31, KeyType.ECC),
        ECC_256(0x32, KeyType.ECC),
        ECC_384(0x33, KeyType.ECC),
        ECC_521(0x34, KeyType.ECC),

        SHA1(0x40, KeyType.SHA),
        SHA224(0x41, KeyType.SHA),
        SHA256(0x42, KeyType.SHA),
        SHA384(0x43, KeyType.SHA),
        SHA512(0x44, KeyType.SHA);

        private int algoId;
        private KeyType keyType;

        private AlgorithmId(int algoId, KeyType keyType) {
            this.algoId = algoId;
            this.keyType = keyType;
        }
    }

    public enum KeyType {
        DES, AES, RSA, ECC, SHA
    }
}
