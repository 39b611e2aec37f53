/*
 * Maps named mechanisms to the reference bytes used in CRT templates, and offers two lookups that
 * choose a constant. fromKeyAlgorithm picks a constant from a key family alone. resolveSignature
 * picks one from a CRT purpose, a key type and a hash. Both lookups throw DataException when no
 * constant matches.
 */
package com.dramevik.mdw.file.crt;

import com.dramevik.mdw.exception.DataException;
import com.dramevik.mdw.security.KeyAlgorithm.AlgorithmFamily;
import com.dramevik.mdw.security.SignatureScheme.HashAlgorithm;
import com.dramevik.mdw.security.SignatureScheme.KeyType;

/**
 * Algorithm reference
 * Used in CRT template.
 * Identify the algorithm by a mechanism reference byte
 */
public enum AlgorithmReference {
    // External mutual authentication
    RSA_PKCS1_SHA1_EXTERNAL_AUTH(new byte[]{0x1E}),
    /**
     * Each SHA-256 external-authentication, DH and 3DES mutual-authentication id differs from its
     * SHA-1 sibling only in the high bit, for example 0x1E and 0x9E.
     */
    RSA_PKCS1_SHA256_EXTERNAL_AUTH(new byte[]{(byte)0x9E}),
    DH_ASYMMETRIC_SHA1(new byte[]{0x1B}),
    DH_ASYMMETRIC_SHA256(new byte[]{(byte)0x9B}),

    DES3_SYMMETRIC_MUTUAL_AUTH_SHA1(new byte[]{0x0C}),
    DES3_SYMMETRIC_MUTUAL_AUTH_SHA256(new byte[]{(byte)0x8C}),
    /**
     * These AES constants carry an empty id array, so writing their id produces no byte.
     */
    AES_EMAC_SYMMETRIC_MUTUAL_AUTH_SHA1_128(new byte[]{}),
    AES_CMAC_SYMMETRIC_MUTUAL_AUTH_SHA1_128(new byte[]{}),
    AES_EMAC_SYMMETRIC_MUTUAL_AUTH_SHA256_128(new byte[]{}),
    AES_CMAC_SYMMETRIC_MUTUAL_AUTH_SHA256_128(new byte[]{}),
    AES_EMAC_SYMMETRIC_MUTUAL_AUTH_SHA256_192(new byte[]{}),
    AES_CMAC_SYMMETRIC_MUTUAL_AUTH_SHA256_192(new byte[]{}),
    AES_EMAC_SYMMETRIC_MUTUAL_AUTH_SHA256_256(new byte[]{}),
    AES_CMAC_SYMMETRIC_MUTUAL_AUTH_SHA256_256(new byte[]{}),

    // Symmetric Role authentication
    DES3_ROLE_AUTH_IASECC_COMPLIANT(new byte[]{0x1C}),
    DES3_ROLE_AUTH_MINIDRIVER_COMPLIANT(new byte[]{(byte)0x9C}),
    AES_EMAC_ROLE_AUTH(new byte[]{0x0E}),
    AES_CMAC_ROLE_AUTH(new byte[]{0x0F}),

    IFC_ICC_AUTH_PKCS1_SHA1(new byte[]{0x02}),
    IFC_ICC_AUTH_ECDSA(new byte[]{0x04}),
    RSA_PKCS1_V2_1(new byte[]{0x1A}),
    KEY_AGREEMENT_ECDH(new byte[]{0x0B}),
    AES_CBC(new byte[]{(byte)0xFF}),
    RSA_PKCS1_V1_5_SHA1(new byte[]{(byte)0x12}),
    RSA_PKCS1_V1_5_SHA256(new byte[]{(byte)0x42}),
    /**
     * Each ECDSA id has the same high nibble as the SHA_ constant for the same hash and a low
     * nibble of 4; for example, ECDSA_SHA384 is 0x54 and SHA_384 is 0x50.
     */
    ECDSA_SHA1(new byte[]{(byte)0x14}),
    ECDSA_SHA224(new byte[]{(byte)0x34}),
    ECDSA_SHA256(new byte[]{(byte)0x44}),
    ECDSA_SHA384(new byte[]{(byte)0x54}),
    ECDSA_SHA512(new byte[]{(byte)0x64}),
    ISO9796_2_SCHEME_1_SHA1(new byte[]{(byte)0x11}),
    ISO9796_2_SCHEME_1_SHA256(new byte[]{(byte)0x41}),
    SHA_1(new byte[]{(byte)0x10}),
    SHA_224(new byte[]{(byte)0x30}),
    SHA_256(new byte[]{(byte)0x40}),
    SHA_384(new byte[]{(byte)0x50}),
    SHA_512(new byte[]{(byte)0x60}),
    KEY_AGREEMENT_IMPLICIT(new byte[]{0});

    /**
     * The array given to the constructor is stored as is and shared by every reader of the
     * constant.
     */
    public final byte[] id;

    AlgorithmReference(byte[] id) {
        this.id = id;
    }

    /**
     * Only the RSA and ECC families map to a constant; every other family throws DataException.
     */
    public static AlgorithmReference fromKeyAlgorithm(AlgorithmFamily algoFamily) throws DataException {
        if(algoFamily.equals(AlgorithmFamily.RSA)) {
            return AlgorithmReference.RSA_PKCS1_V2_1;
        } else if(algoFamily.equals(AlgorithmFamily.ECC)) {
            return AlgorithmReference.KEY_AGREEMENT_ECDH;
        }
        throw new DataException("Unsupported algorithm: " + algoFamily.name());
    }

    /**
     * CLIENT_SERVER_AUTH ignores the hash and chooses by key type only. DATA_SIGNATURE with RSA
     * accepts only SHA1 or SHA256, while ECDSA accepts SHA1 through SHA512. Example:
     * DATA_SIGNATURE, ECDSA and SHA384 give ECDSA_SHA384, whose id is 0x54.
     */
    public static AlgorithmReference resolveSignature(CrtPurpose crtPurpose, KeyType keyType, HashAlgorithm hash) throws DataException {
        if (crtPurpose.equals(CrtPurpose.CLIENT_SERVER_AUTH)) {
            if (keyType.equals(KeyType.RSA)) {
                return IFC_ICC_AUTH_PKCS1_SHA1;
            } else  if (keyType.equals(KeyType.ECDSA)) {
                return IFC_ICC_AUTH_ECDSA;
            }
        } else if (crtPurpose.equals(CrtPurpose.DATA_SIGNATURE)) {
            if (keyType.equals(KeyType.RSA) ) {
                if (hash.equals(HashAlgorithm.SHA1)) {
                    return AlgorithmReference.RSA_PKCS1_V1_5_SHA1;
                } else if (hash.equals(HashAlgorithm.SHA256)) {
                    return AlgorithmReference.RSA_PKCS1_V1_5_SHA256;
                }
            } else if (keyType.equals(KeyType.ECDSA)) {
                if (hash.equals(HashAlgorithm.SHA1)) {
                    return ECDSA_SHA1;
                } else if (hash.equals(HashAlgorithm.SHA224)) {
                    return ECDSA_SHA224;
                } else if (hash.equals(HashAlgorithm.SHA256)) {
                    return ECDSA_SHA256;
                } else if (hash.equals(HashAlgorithm.SHA384)) {
                    return ECDSA_SHA384;
                } else if (hash.equals(HashAlgorithm.SHA512)) {
                    return ECDSA_SHA512;
                }
            }
        }
        // Reached for any combination left unmatched, including a purpose other than the two
        // handled, yet the message names only the key type and the hash.
        throw new DataException("Unsupported algorithm: " + keyType.name() + " - " + hash.name());
    }

}
