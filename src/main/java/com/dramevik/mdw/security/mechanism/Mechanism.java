/*
 * Lists the mechanisms the framework accepts, each pairing a numeric id with the key purposes it
 * allows, a key type, a hash algorithm and a padding. fromId and isValidId resolve a raw id by a
 * linear scan over values(), so the result depends only on the ids in the constant list, which are
 * all distinct. The nested KeyType, Padding and KeyPurpose enums supply the descriptive fields and
 * hold no state of their own.
 */
package com.dramevik.mdw.security.mechanism;

import com.dramevik.mdw.security.SignatureScheme.HashAlgorithm;

/**
 * Enum of all mechanisms supported by the framework
 */
public enum Mechanism {

    /**
     * This constant and CKM_RSA_PKCS_OAEP are the only entries that allow ENCRYPT and WRAP. Every
     * other RSA and ECDSA entry is limited to SIGN and VERIFY, and CKM_ECDH1_DERIVE is limited to
     * DERIVE.
     */
    CKM_RSA_PKCS(0x00000001, new KeyPurpose[]{KeyPurpose.SIGN, KeyPurpose.DECRYPT, KeyPurpose.ENCRYPT, KeyPurpose.VERIFY, KeyPurpose.WRAP, KeyPurpose.UNWRAP}, KeyType.RSA, HashAlgorithm.NONE, Padding.PKCS1),

    CKM_MD5_RSA_PKCS(0x00000005, new KeyPurpose[]{KeyPurpose.SIGN, KeyPurpose.VERIFY}, KeyType.RSA, HashAlgorithm.MD5, Padding.PKCS1),
    CKM_SHA1_RSA_PKCS(0x00000006, new KeyPurpose[]{KeyPurpose.SIGN, KeyPurpose.VERIFY}, KeyType.RSA, HashAlgorithm.SHA1, Padding.PKCS1),

    CKM_RSA_PKCS_OAEP(0x00000009, new KeyPurpose[]{KeyPurpose.ENCRYPT, KeyPurpose.DECRYPT, KeyPurpose.WRAP, KeyPurpose.UNWRAP}, KeyType.RSA, HashAlgorithm.NONE, Padding.OEAP),

    /**
     * HashAlgorithm.NONE appears here and on CKM_RSA_PKCS, CKM_RSA_PKCS_OAEP, CKM_ECDSA and
     * CKM_ECDH1_DERIVE. The hashed variants of these entries differ from them only in hash and id.
     */
    CKM_RSA_PKCS_PSS(0x0000000D, new KeyPurpose[]{KeyPurpose.SIGN, KeyPurpose.VERIFY}, KeyType.RSA, HashAlgorithm.NONE, Padding.PSS),
    CKM_SHA1_RSA_PKCS_PSS(0x0000000E, new KeyPurpose[]{KeyPurpose.SIGN, KeyPurpose.VERIFY}, KeyType.RSA, HashAlgorithm.SHA1, Padding.PSS),

    CKM_SHA256_RSA_PKCS(0x00000040, new KeyPurpose[]{KeyPurpose.SIGN, KeyPurpose.VERIFY}, KeyType.RSA, HashAlgorithm.SHA256, Padding.PKCS1),
    CKM_SHA384_RSA_PKCS(0x00000041, new KeyPurpose[]{KeyPurpose.SIGN, KeyPurpose.VERIFY}, KeyType.RSA, HashAlgorithm.SHA384, Padding.PKCS1),
    CKM_SHA512_RSA_PKCS(0x00000042, new KeyPurpose[]{KeyPurpose.SIGN, KeyPurpose.VERIFY}, KeyType.RSA, HashAlgorithm.SHA512, Padding.PKCS1),

    CKM_SHA256_RSA_PKCS_PSS(0x00000043, new KeyPurpose[]{KeyPurpose.SIGN, KeyPurpose.VERIFY}, KeyType.RSA, HashAlgorithm.SHA256, Padding.PSS),
    CKM_SHA384_RSA_PKCS_PSS(0x00000044, new KeyPurpose[]{KeyPurpose.SIGN, KeyPurpose.VERIFY}, KeyType.RSA, HashAlgorithm.SHA384, Padding.PSS),
    CKM_SHA512_RSA_PKCS_PSS(0x00000045, new KeyPurpose[]{KeyPurpose.SIGN, KeyPurpose.VERIFY}, KeyType.RSA, HashAlgorithm.SHA512, Padding.PSS),

    CKM_SHA224_RSA_PKCS(0x00000046, new KeyPurpose[]{KeyPurpose.SIGN, KeyPurpose.VERIFY}, KeyType.RSA, HashAlgorithm.SHA224, Padding.PKCS1),
    CKM_SHA224_RSA_PKCS_PSS(0x00000047, new KeyPurpose[]{KeyPurpose.SIGN, KeyPurpose.VERIFY}, KeyType.RSA, HashAlgorithm.SHA224, Padding.PSS),

    CKM_ECDSA(0x00001041, new KeyPurpose[]{KeyPurpose.SIGN, KeyPurpose.VERIFY}, KeyType.ECDSA, HashAlgorithm.NONE, Padding.NONE),
    CKM_ECDSA_SHA1(0x00001042, new KeyPurpose[]{KeyPurpose.SIGN, KeyPurpose.VERIFY}, KeyType.ECDSA, HashAlgorithm.SHA1, Padding.NONE),
    CKM_ECDSA_SHA224(0x00001043, new KeyPurpose[]{KeyPurpose.SIGN, KeyPurpose.VERIFY}, KeyType.ECDSA, HashAlgorithm.SHA224, Padding.NONE),
    CKM_ECDSA_SHA256(0x00001044, new KeyPurpose[]{KeyPurpose.SIGN, KeyPurpose.VERIFY}, KeyType.ECDSA, HashAlgorithm.SHA256, Padding.NONE),
    CKM_ECDSA_SHA384(0x00001045, new KeyPurpose[]{KeyPurpose.SIGN, KeyPurpose.VERIFY}, KeyType.ECDSA, HashAlgorithm.SHA384, Padding.NONE),
    CKM_ECDSA_SHA512(0x00001046, new KeyPurpose[]{KeyPurpose.SIGN, KeyPurpose.VERIFY}, KeyType.ECDSA, HashAlgorithm.SHA512, Padding.NONE),

    /**
     * The derive entry reuses KeyType.ECDSA, so matching on type alone cannot tell it from the EC
     * signing entries; only the purposes array separates them.
     */
    CKM_ECDH1_DERIVE(0x00001050, new KeyPurpose[]{KeyPurpose.DERIVE}, KeyType.ECDSA, HashAlgorithm.NONE, Padding.NONE);


    /**
     * Typed long although every listed id is at most 0x1050; fromId and isValidId compare it with
     * ==.
     */
    public final long id;
    public final KeyPurpose[] purposes;
    public final KeyType type;
    public final HashAlgorithm hash;
    public final Padding pad;

    Mechanism(long id, KeyPurpose[] purposes, KeyType type, HashAlgorithm hash, Padding padding) {
        this.id = id;
        this.purposes = purposes;
        this.type = type;
        this.hash = hash;
        this.pad = padding;
    }

    /**
     * get mechanism from id
     * @param id id to be resolved
     * @return corresponding mechanism
     * @throws IllegalArgumentException  if mechanism doesn't exist
     */
    public static Mechanism fromId(long id) {
        // values() returns a fresh array on each call, and the scan stops at the first match. For
        // example, fromId(0x43) returns CKM_SHA256_RSA_PKCS_PSS, while fromId(0x2) matches nothing
        // and throws.
        for (Mechanism mechanism : values()) {
            if (id == mechanism.id) {
                return mechanism;
            }
        }
        // An unknown id throws rather than returning null, so callers unsure of their input can
        // check isValidId first.
        throw new IllegalArgumentException("Not a valid identifier : " + id);
    }

    /**
     * check id validity
     * @param id id to be resolved
     * @return true if corresponding mechanism exist
     */
    public static boolean isValidId(long id) {
        // Same scan as fromId, but absence is reported as false, so a caller can test an id
        // without catching IllegalArgumentException.
        for (Mechanism mechanism : values()) {
            if (id == mechanism.id) {
                return true;
            }
        }
        return false;
    }

    public enum KeyType {
        ECDSA("EC"),
        RSA("RSA");

        /**
         * Holds the text given to the constant, which differs from Enum.name(). For ECDSA this
         * field reads "EC" while name() returns "ECDSA"; RSA gives "RSA" for both.
         */
        public final String name;

        KeyType(String name) {
            this.name = name;
        }
    }

    /**
     * Each constant's pad field takes one of these values; all ECDSA entries and the derive entry
     * use NONE.
     */
    public enum Padding {
        NONE, OEAP, PKCS1, PSS
    }

    public enum KeyPurpose {
        DECRYPT, DERIVE, ENCRYPT, UNWRAP, VERIFY, SIGN, WRAP
    }
}
