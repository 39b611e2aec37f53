/*
 * Catalog of key types: each constant fixes a family, a key size in bits, an encoded size, a
 * brainpool flag, a name string and an Oid. findByAttributes picks a constant from family,
 * brainpool flag and size, while fromOid maps a curve Oid back to its ECC constant. KeyFamily
 * separates the symmetric families (AES, DES) from the rest. Both lookups scan values() in
 * declaration order, so the order of the constants decides ties.
 */
package app.crypto.keys;

import com.dramevik.mw.icc.asn1.type.Oid;

import java.util.Collections;

public enum KeyParameters {
    /**
     * CBC constants come before their ECB twins, so findByAttributes resolves AES sizes to CBC and
     * never returns an ECB constant.
     */
    AESCBC128(new Oid("2.16.840.1.101.3.4.1.2"), "aes128-CBC-PAD", 128, 128, KeyParameters.KeyFamily.AES, false),
    AESCBC192(new Oid("2.16.840.1.101.3.4.1.22"), "aes192-CBC-PAD", 192, 192, KeyParameters.KeyFamily.AES, false),
    AESCBC256(new Oid("2.16.840.1.101.3.4.1.42"), "aes256-CBC-PAD", 256, 256, KeyParameters.KeyFamily.AES, false),
    AESECB128(new Oid("2.16.840.1.101.3.4.1.1"), "aes128-ECB", 128, 128, KeyParameters.KeyFamily.AES, false),
    AESECB192(new Oid("2.16.840.1.101.3.4.1.21"), "aes192-ECB", 192, 192, KeyParameters.KeyFamily.AES, false),
    AESECB256(new Oid("2.16.840.1.101.3.4.1.41"), "aes256-ECB", 256, 256, KeyParameters.KeyFamily.AES, false),
    /**
     * Brainpool curves set brainPool true, the only attribute telling B256 from P256 in
     * findByAttributes. For ECC entries encodedSize exceeds keySize, e.g. B256 holds 256 and 520;
     * for other families the two are equal.
     */
    B160(new Oid("1.3.36.3.3.2.8.1.1.1"), "brainpoolP160r1", 160, 328, KeyParameters.KeyFamily.ECC, true),
    B192(new Oid("1.3.36.3.3.2.8.1.1.3"), "brainpoolP192r1", 192, 392, KeyParameters.KeyFamily.ECC, true),
    B224(new Oid("1.3.36.3.3.2.8.1.1.5"), "brainpoolP224r1", 224, 456, KeyParameters.KeyFamily.ECC, true),
    B256(new Oid("1.3.36.3.3.2.8.1.1.7"), "brainpoolP256r1", 256, 520, KeyParameters.KeyFamily.ECC, true),
    B320(new Oid("1.3.36.3.3.2.8.1.1.9"), "brainpoolP320r1", 320, 648, KeyParameters.KeyFamily.ECC, true),
    B384(new Oid("1.3.36.3.3.2.8.1.1.11"), "brainpoolP384r1", 384, 776, KeyParameters.KeyFamily.ECC, true),
    B512(new Oid("1.3.36.3.3.2.8.1.1.13"), "brainpoolP512r1", 512, 1032, KeyParameters.KeyFamily.ECC, true),
    /**
     * Both DH sizes share one Oid, as do the three RSA sizes; fromOid never returns these because
     * it accepts only ECC.
     */
    D1024(new Oid("1.2.840.10046.2.1"), "dhpublicnumber", 1024, 1024, KeyParameters.KeyFamily.DH, false),
    D2048(new Oid("1.2.840.10046.2.1"), "dhpublicnumber", 2048, 2048, KeyParameters.KeyFamily.DH, false),
    R1024(new Oid("1.2.840.113549.1.1.1"), "rsaEncryption", 1024, 1024, KeyParameters.KeyFamily.RSA, false),
    R1536(new Oid("1.2.840.113549.1.1.1"), "rsaEncryption", 1536, 1536, KeyParameters.KeyFamily.RSA, false),
    R2048(new Oid("1.2.840.113549.1.1.1"), "rsaEncryption", 2048, 2048, KeyParameters.KeyFamily.RSA, false),
    P192(new Oid("1.2.840.10045.3.1.1"), "secp192r1", 192, 392, KeyParameters.KeyFamily.ECC, false),
    P224(new Oid("1.3.132.0.33"), "secp224r1", 224, 456, KeyParameters.KeyFamily.ECC, false),
    P256(new Oid("1.2.840.10045.3.1.7"), "secp256r1", 256, 520, KeyParameters.KeyFamily.ECC, false),
    P384(new Oid("1.3.132.0.34"), "secp384r1", 384, 776, KeyParameters.KeyFamily.ECC, false),
    /**
     * keySize here is 521, not a multiple of 8, so callers must pass exactly 521 to
     * findByAttributes.
     */
    P521(new Oid("1.3.132.0.35"), "secp521r1", 521, 1064, KeyParameters.KeyFamily.ECC, false),
    TDESCBC128(new Oid("1.2.840.113549.3.7"), "des-ede3-cbc", 128, 128, KeyParameters.KeyFamily.DES, false),
    TDESCBC192(new Oid("1.2.840.113549.3.7"), "des-ede3-cbc", 192, 192, KeyParameters.KeyFamily.DES, false),
    /**
     * These three have an empty Oid and lose every findByAttributes tie to an earlier CBC
     * constant, so only direct reference reaches them.
     */
    TDES2ECB(new Oid(Collections.emptyList()), "des-ede2-ecb", 128, 128, KeyParameters.KeyFamily.DES, false),
    TDES3ECB(new Oid(Collections.emptyList()), "des-ede3-ecb", 192, 192, KeyParameters.KeyFamily.DES, false),
    TDES3ECBALT(new Oid(Collections.emptyList()), "des-ede3-ecb-alt", 192, 192, KeyParameters.KeyFamily.DES, false);

    public static enum KeyFamily {
        AES("AES", true),
        DES("DES", true),
        DH("DH", false),
        DSA("DSA", false),
        ECC("EC", false),
        RSA("RSA", false);

        /**
         * True only for AES and DES.
         */
        public final boolean symmetric;

        private KeyFamily(String name, boolean symmetric) {
            this.symmetric = symmetric;
        }
    }

    public final int keySize;
    public final int encodedSize;
    public final boolean brainPool;
    public final KeyParameters.KeyFamily family;
    public final String jceName;
    public final Oid oid;

    private KeyParameters(Oid oid, String jceName, int keySize, int encodedSize, KeyParameters.KeyFamily family, boolean brainPool) {
        this.keySize = keySize;
        this.encodedSize = encodedSize;
        this.brainPool = brainPool;
        this.family = family;
        this.jceName = jceName;
        this.oid = oid;
    }

    /**
     * Returns the first constant whose family, brainpool flag and keySize all match: (ECC, false,
     * 256) gives P256, (ECC, true, 256) gives B256, and (DES, false, 128) gives TDESCBC128 because
     * it precedes TDES2ECB. A null family throws NullPointerException; no match throws
     * IllegalArgumentException naming the attributes.
     */
    public static KeyParameters findByAttributes(KeyParameters.KeyFamily family, boolean brainPool, int keySize) {
        KeyParameters[] values = values();

        for (KeyParameters value : values) {
            if (family.equals(value.family) && brainPool == value.brainPool && keySize == value.keySize) {
                return value;
            }
        }

        throw new IllegalArgumentException("Not a valid private key attributes: " + family.name() + (brainPool ? " BrainPool " : " ") + keySize + " bits");
    }

    /**
     * Restricting to ECC keeps the answer unique, since RSA and DH constants share Oids among
     * themselves. Equality is decided by Oid.equals on the argument, so a null oid throws
     * NullPointerException, and R2048's Oid throws IllegalArgumentException.
     */
    public static KeyParameters fromOid(Oid oid) {
        KeyParameters[] values = values();
        int count = values.length;

        int index;
        KeyParameters value;
        for (index = 0; index < count; ++index) {
            value = values[index];
            if (oid.equals(value.oid) && value.family.equals(KeyParameters.KeyFamily.ECC)) {
                return value;
            }
        }

        throw new IllegalArgumentException("Not a valid elliptic object identifier: " + oid.toString());
    }
}
