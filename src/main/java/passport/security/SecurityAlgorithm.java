/*
 * Algorithms with their one-byte codes, which MseSetCommand writes after tag 0x80 as the third
 * byte of its buffer.
 */
package passport.security;

public enum SecurityAlgorithm {

    SymmetricECBCipher((byte) 0x01),
    SymmetricCBCCipher((byte) 0x02),
    RSAwithPKCS1mechanism((byte) 0x11),
    RSA_X509((byte) 0x12),
    RSAOAEPmechanism((byte) 0x13),
    RSAISO9796_2((byte) 0x14),
    ECDH((byte) 0x15),
    ECDSA((byte) 0x16);

    final public byte code;

    SecurityAlgorithm(byte code) {
        this.code = code;
    }

}
