/*
 * Table of mechanisms, each keyed by a long code and described by its allowed usages, key type,
 * hash algorithm and padding. isKnownCode and fromCode both scan values() for an equal code; the
 * first answers with a boolean, the second returns the constant or throws. Each code in the table
 * is distinct, so scan order does not change which constant is found. Nested enums list the key
 * types, usages and padding modes used in the constant definitions.
 */
package app.crypto.keys.mechanism;

import app.crypto.keys.HashAlgorithm;

/**
 * Enum class that compiles the relevant informations
 * about the PKCS#11 supported mechanisms
 */
public enum Mechanism {
    /**
     * The raw RSA entry has no hash and is the only one allowing all six of sign, verify, encrypt,
     * decrypt, wrap and unwrap.
     */
    CKM_RSA_PKCS(0x001L, new Mechanism.MechanismUsage[]{
            Mechanism.MechanismUsage.SIGN, Mechanism.MechanismUsage.DECRYPT,
            Mechanism.MechanismUsage.ENCRYPT, Mechanism.MechanismUsage.VERIFY,
            Mechanism.MechanismUsage.WRAP, Mechanism.MechanismUsage.UNWRAP
    }, Mechanism.MechanismKeyType.RSA, app.crypto.keys.HashAlgorithm.NONE, Mechanism.MechanismPadding.PKCS1),

    CKM_MD5_RSA_PKCS(0x005L, new Mechanism.MechanismUsage[]{
            Mechanism.MechanismUsage.SIGN, Mechanism.MechanismUsage.VERIFY
    }, Mechanism.MechanismKeyType.RSA, app.crypto.keys.HashAlgorithm.MD5, Mechanism.MechanismPadding.PKCS1),

    CKM_SHA1_RSA_PKCS(0x006L, new Mechanism.MechanismUsage[]{
            Mechanism.MechanismUsage.SIGN, Mechanism.MechanismUsage.VERIFY
    }, Mechanism.MechanismKeyType.RSA, app.crypto.keys.HashAlgorithm.SHA1, Mechanism.MechanismPadding.PKCS1),

    /**
     * OAEP is listed for encryption and key wrapping, never for signing; its padding is the OEAP
     * constant.
     */
    CKM_RSA_PKCS_OAEP(0x009L, new Mechanism.MechanismUsage[]{
            Mechanism.MechanismUsage.ENCRYPT, Mechanism.MechanismUsage.DECRYPT,
            Mechanism.MechanismUsage.WRAP, Mechanism.MechanismUsage.UNWRAP
    }, Mechanism.MechanismKeyType.RSA, app.crypto.keys.HashAlgorithm.NONE, Mechanism.MechanismPadding.OEAP),

    /**
     * Plain PSS carries hash NONE, while the later PSS entries name their digest, e.g.
     * CKM_SHA256_RSA_PKCS_PSS pairs SHA256 with PSS.
     */
    CKM_RSA_PKCS_PSS(0x00DL, new Mechanism.MechanismUsage[] {
            Mechanism.MechanismUsage.SIGN, Mechanism.MechanismUsage.VERIFY
    }, Mechanism.MechanismKeyType.RSA, app.crypto.keys.HashAlgorithm.NONE, Mechanism.MechanismPadding.PSS),

    CKM_SHA1_RSA_PKCS_PSS(0x00EL, new Mechanism.MechanismUsage[] {
            Mechanism.MechanismUsage.SIGN, Mechanism.MechanismUsage.VERIFY
    }, Mechanism.MechanismKeyType.RSA, app.crypto.keys.HashAlgorithm.SHA1, Mechanism.MechanismPadding.PSS),

    CKM_SHA256_RSA_PKCS(0x040L, new Mechanism.MechanismUsage[]{
            Mechanism.MechanismUsage.SIGN, Mechanism.MechanismUsage.VERIFY
    }, Mechanism.MechanismKeyType.RSA, app.crypto.keys.HashAlgorithm.SHA256, Mechanism.MechanismPadding.PKCS1),

    CKM_SHA384_RSA_PKCS(0x041L, new Mechanism.MechanismUsage[]{
            Mechanism.MechanismUsage.SIGN, Mechanism.MechanismUsage.VERIFY
    }, Mechanism.MechanismKeyType.RSA, app.crypto.keys.HashAlgorithm.SHA384, Mechanism.MechanismPadding.PKCS1),

    CKM_SHA512_RSA_PKCS(0x042L, new Mechanism.MechanismUsage[]{
            Mechanism.MechanismUsage.SIGN, Mechanism.MechanismUsage.VERIFY
    }, Mechanism.MechanismKeyType.RSA, app.crypto.keys.HashAlgorithm.SHA512, Mechanism.MechanismPadding.PKCS1),

    CKM_SHA256_RSA_PKCS_PSS(0x043L, new Mechanism.MechanismUsage[] {
            Mechanism.MechanismUsage.SIGN, Mechanism.MechanismUsage.VERIFY
    }, Mechanism.MechanismKeyType.RSA, app.crypto.keys.HashAlgorithm.SHA256, Mechanism.MechanismPadding.PSS),

    CKM_SHA384_RSA_PKCS_PSS(0x044L, new Mechanism.MechanismUsage[] {
            Mechanism.MechanismUsage.SIGN, Mechanism.MechanismUsage.VERIFY
    }, Mechanism.MechanismKeyType.RSA, app.crypto.keys.HashAlgorithm.SHA384, Mechanism.MechanismPadding.PSS),

    CKM_SHA512_RSA_PKCS_PSS(0x045L, new Mechanism.MechanismUsage[] {
            Mechanism.MechanismUsage.SIGN, Mechanism.MechanismUsage.VERIFY
    }, Mechanism.MechanismKeyType.RSA, app.crypto.keys.HashAlgorithm.SHA512, Mechanism.MechanismPadding.PSS),

    CKM_SHA224_RSA_PKCS(0x046L, new Mechanism.MechanismUsage[] {
            Mechanism.MechanismUsage.SIGN, Mechanism.MechanismUsage.VERIFY
    }, Mechanism.MechanismKeyType.RSA, app.crypto.keys.HashAlgorithm.SHA224, Mechanism.MechanismPadding.PKCS1),

    CKM_SHA224_RSA_PKCS_PSS(0x047L, new Mechanism.MechanismUsage[] {
            Mechanism.MechanismUsage.SIGN, Mechanism.MechanismUsage.VERIFY
    }, Mechanism.MechanismKeyType.RSA, app.crypto.keys.HashAlgorithm.SHA224, Mechanism.MechanismPadding.PSS),

    /**
     * ECDSA entries use padding NONE and only sign or verify; the hash ranges from NONE for raw
     * ECDSA up to SHA512.
     */
    CKM_ECDSA(0x1041L, new Mechanism.MechanismUsage[]{
            Mechanism.MechanismUsage.SIGN, Mechanism.MechanismUsage.VERIFY
    }, Mechanism.MechanismKeyType.ECDSA, app.crypto.keys.HashAlgorithm.NONE, Mechanism.MechanismPadding.NONE),

    CKM_ECDSA_SHA1(0x1042L, new Mechanism.MechanismUsage[]{
            Mechanism.MechanismUsage.SIGN, Mechanism.MechanismUsage.VERIFY
    }, Mechanism.MechanismKeyType.ECDSA, app.crypto.keys.HashAlgorithm.SHA1, Mechanism.MechanismPadding.NONE),

    CKM_ECDSA_SHA224(0x1043L, new Mechanism.MechanismUsage[]{
            Mechanism.MechanismUsage.SIGN, Mechanism.MechanismUsage.VERIFY
    }, Mechanism.MechanismKeyType.ECDSA, app.crypto.keys.HashAlgorithm.SHA224, Mechanism.MechanismPadding.NONE),

    CKM_ECDSA_SHA256(0x1044L, new Mechanism.MechanismUsage[] {
            Mechanism.MechanismUsage.SIGN, Mechanism.MechanismUsage.VERIFY
    }, Mechanism.MechanismKeyType.ECDSA, app.crypto.keys.HashAlgorithm.SHA256, Mechanism.MechanismPadding.NONE),

    CKM_ECDSA_SHA384(0x1045L, new Mechanism.MechanismUsage[]{
            Mechanism.MechanismUsage.SIGN, Mechanism.MechanismUsage.VERIFY
    }, Mechanism.MechanismKeyType.ECDSA, app.crypto.keys.HashAlgorithm.SHA384, Mechanism.MechanismPadding.NONE),

    CKM_ECDSA_SHA512(0x1046L, new Mechanism.MechanismUsage[]{
            Mechanism.MechanismUsage.SIGN, Mechanism.MechanismUsage.VERIFY
    }, Mechanism.MechanismKeyType.ECDSA, app.crypto.keys.HashAlgorithm.SHA512, Mechanism.MechanismPadding.NONE),

    /**
     * Typed ECDSA, the only elliptic-curve key type in MechanismKeyType; DERIVE is its one usage.
     */
    CKM_ECDH1_DERIVE(0x1050L, new Mechanism.MechanismUsage[]{
            Mechanism.MechanismUsage.DERIVE
    }, Mechanism.MechanismKeyType.ECDSA, app.crypto.keys.HashAlgorithm.NONE, Mechanism.MechanismPadding.NONE);

    /**
     * Lets a caller test a code without catching an exception, e.g. 0x040L gives true and 0x002L
     * gives false.
     */
    public static boolean isKnownCode(long code) {
        for (Mechanism mechanism : Mechanism.values()) {
            if (code == mechanism.code) return true;
        }
        return false;
    }

    /**
     * Returns the constant with that code, e.g. 0x1044L gives CKM_ECDSA_SHA256; an unknown code
     * throws IllegalArgumentException with the code printed in decimal, so 0x1044L would show as
     * 4164.
     */
    public static Mechanism fromCode(long code) {
        for (Mechanism mechanism : Mechanism.values()) {
            if (code == mechanism.code) return mechanism;
        }
        throw new IllegalArgumentException("Not a valid identifier : " + code);
    }

    /**
     * Numeric identifier that both lookups compare against.
     */
    public final long code;

    Mechanism(long code, MechanismUsage usage[], MechanismKeyType keyType, HashAlgorithm hashAlgo, MechanismPadding padding) {
        this.code = code;
    }

    /**
     * Key types, each given a type name string: EC for ECDSA, RSA for RSA.
     */
    public enum MechanismKeyType {
        ECDSA("EC"), RSA("RSA");

        MechanismKeyType(String typeName) {
            // NOP
        }
    }

    /**
     * Operations a mechanism may serve; WRAP and UNWRAP appear only on the CKM_RSA_PKCS and
     * CKM_RSA_PKCS_OAEP entries.
     */
    public enum MechanismUsage {DECRYPT, DERIVE, ENCRYPT, UNWRAP, VERIFY, SIGN, WRAP}

    /**
     * Padding modes; ECDSA entries use NONE, RSA entries PKCS1, PSS or OEAP.
     */
    public enum MechanismPadding {NONE, OEAP, PKCS1, PSS}
}
