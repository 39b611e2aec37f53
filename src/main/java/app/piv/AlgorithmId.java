/*
 * Ties each algorithm identifier byte to a readable label and a KeyParameters value, with lookups
 * in both directions. Both lookups scan constants in declaration order and throw
 * IllegalArgumentException when nothing matches.
 */
package app.piv;

import app.crypto.keys.KeyParameters;
import app.crypto.util.HexUtil;

public enum AlgorithmId {
    TDES3ECB( "3 Key Triple DES - ECB", (byte) 0x00, KeyParameters.TDES3ECB),
    TDES2ECB( "2 Key Triple DES - ECB", (byte) 0x01, KeyParameters.TDES2ECB),
    TDES2CBC( "2 Key Triple DES - CBC", (byte) 0x02, KeyParameters.TDESCBC128),
    /**
     * Shares its label with TDES3ECB but has its own id 0x03 and its own KeyParameters constant.
     */
    TDES3ECBALT( "3 Key Triple DES - ECB", (byte) 0x03, KeyParameters.TDES3ECBALT),
    TDES3CBC( "3 Key Triple DES - CBC",(byte) 0x04, KeyParameters.TDESCBC192),
    RSA1024( "RSA 1024 bit modulus",(byte) 0x06, KeyParameters.R1024),
    RSA2048( "RSA 2048 bit modulus",(byte) 0x07, KeyParameters.R2048),
    AES128ECB( "AES-128 - ECB",     (byte) 0x08, KeyParameters.AESECB128),
    AES128CBC( "AES-128 - CBC",     (byte) 0x09, KeyParameters.AESCBC128),
    AES192ECB( "AES-192 - ECB", (byte) 0x0A, KeyParameters.AESECB192),
    AES192CBC( "AES-192 - CBC", (byte) 0x0B, KeyParameters.AESCBC192),
    AES256ECB("AES-256 - ECB",  (byte) 0x0C, KeyParameters.AESECB256),
    AES256CBC("AES-256 - CBC",  (byte) 0x0D, KeyParameters.AESCBC256),
    ECCP224("ECC: Curve P-224", (byte) 0x0E, KeyParameters.P224),
    ECCP256("ECC: Curve P-256", (byte) 0x11, KeyParameters.P256),
    ECCP384("ECC: Curve P-384", (byte) 0x14, KeyParameters.P384),
    ECCP521("ECC: Curve P-521", (byte) 0x15, KeyParameters.P521);
    
    public final byte id;
    public final KeyParameters algorithm;
    public final String label;

    private AlgorithmId(String label, byte id, KeyParameters algorithm) {
        this.id = id;
        this.algorithm = algorithm;
        this.label = label;
    }

    /**
     * Exact byte match; ids absent from the table, such as 0x05, 0x0F or 0x12, throw.
     */
    public static AlgorithmId fromId(byte id) {
        for (AlgorithmId al : values()) {
            if (al.id == id) {
                return al;
            }
        }
        throw new IllegalArgumentException("Not a valid algorithm identifier : 0x" + HexUtil.byteToHex(id));
    }

    /**
     * Returns the first constant whose KeyParameters equals alg; a null alg matches nothing and
     * then throws NullPointerException from alg.name() while building the message.
     */
    public static AlgorithmId fromAlgorithm(KeyParameters alg) {
        for (AlgorithmId al : values()) {
            if (al.algorithm.equals(alg)) {
                return al;
            }
        }
        throw new IllegalArgumentException("Not a valid algorithm : " + alg.name());
    }

}
