/*
 * Wraps elliptic-curve keys for ECDSA signing and verifying and for ECDH shared-secret derivation.
 * Each constructor checks that the key value is ECC and picks a Signature for the hash id. It then
 * builds prime-field curve parameters and keys from byte components fetched from LdsKeyFactory,
 * either CA ECDH components or EAC components for a certificate type. Points cross the API as
 * uncompressed 0x04 || X || Y bytes and are converted by getEcPointBytes and getEcPointObject. The
 * static KeyFactory and KeyPairGenerator are shared by all instances. sign needs oPrivateKey and
 * verify needs oPublicKey, and generateKeyPair must run before generateSecret when an instance was
 * built with only a public key.
 */
package com.dramevik.mw.icc.util;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECFieldFp;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPrivateKeySpec;
import java.security.spec.ECPublicKeySpec;
import java.security.spec.EllipticCurve;

import javax.crypto.KeyAgreement;

public class EccSignatureUtil {

    /**
     * Curve sizes in bits, matched against encoded point lengths by getKeySize and getWSize.
     */
    public static final int KEY_SIZE_192 = 192;
    public static final int KEY_SIZE_224 = 224;
    public static final int KEY_SIZE_256 = 256;
    public static final int KEY_SIZE_384 = 384;

    /**
     * Static and shared by every instance, and re-initialized to the requested size on each
     * generateKeyPair call, so concurrent callers share its state.
     */
    public static KeyPairGenerator oKeyPairGenerator;
    public static KeyFactory keyFactory;

    static {
        try {
            // The "BC" provider must already be registered, or class initialization fails with an
            // Error.
            keyFactory = KeyFactory.getInstance("ECDSA", "BC");
            // No provider is named here, so any installed provider offering "ECDSA" key pairs is
            // used.
            oKeyPairGenerator = KeyPairGenerator
                    .getInstance("ECDSA");
        } catch (GeneralSecurityException oGse) {
            throw new Error(oGse);
        }
    }

    /**
     * Set by the first two constructors or by generateKeyPair(); the third constructor leaves it
     * null.
     */
    public PrivateKey oPrivateKey;
    public PublicKey oPublicKey;

    /**
     * Size in bits from the key value, used by generateKeyPair() both to initialize the generator
     * and to pick the expected encoding length.
     */
    public int keySize;
    public Signature signature;

    /**
     * Loads both keys from the CA ECDH components of keyValue. The private scalar is the
     * PRIVATE_EXP component read as an unsigned big-endian number.
     */
    public EccSignatureUtil(LdsConstants.KeyValue keyValue,
                            LdsConstants.AlgoId algo) {
        if (keyValue.getKeyType() != LdsConstants.KeyType.ECC)
            throw new RuntimeException("Invalid key type");
        keySize = keyValue.getSize();
        try {
            String sigAlgo = null;
            if (algo == LdsConstants.AlgoId.SHA1) {
                sigAlgo = "SHA1withECDSA";
                signature = Signature.getInstance(sigAlgo);
            } else if (algo == LdsConstants.AlgoId.SHA224) {
                sigAlgo = "SHA224withECDSA";
                signature = Signature.getInstance(sigAlgo);
            } else if (algo == LdsConstants.AlgoId.SHA256) {
                sigAlgo = "SHA256withECDSA";
                signature = Signature.getInstance(sigAlgo);
            } else if (algo == LdsConstants.AlgoId.SHA384) {
                sigAlgo = "SHA384withECDSA";
                signature = Signature.getInstance(sigAlgo);
            }
            oPublicKey = generateECPublicKey(keyValue);
            ECParameterSpec params = getECParameterSpec(keyValue);
            ECPrivateKeySpec pubKeySpec = new ECPrivateKeySpec(new BigInteger(
                    1, LdsKeyFactory.getCaEcdhComponent(
                    LdsConstants.CaEcdhCom.PRIVATE_EXP, keyValue)),
                    params);
            oPrivateKey = keyFactory.generatePrivate(pubKeySpec);
        } catch (GeneralSecurityException oGse) {
        }
    }

    /**
     * Same as the first constructor, but every curve and key component comes from the EAC
     * components for the given certificate type.
     */
    public EccSignatureUtil(LdsConstants.KeyValue keyValue,
                            LdsConstants.AlgoId algo, LdsConstants.CertificateType certType) {
        if (keyValue.getKeyType() != LdsConstants.KeyType.ECC)
            throw new RuntimeException("Invalid key type");
        keySize = keyValue.getSize();
        try {
            String sigAlgo = null;
            if (algo == LdsConstants.AlgoId.SHA1) {
                sigAlgo = "SHA1withECDSA";
                signature = Signature.getInstance(sigAlgo);
            } else if (algo == LdsConstants.AlgoId.SHA224) {
                sigAlgo = "SHA224withECDSA";
                signature = Signature.getInstance(sigAlgo);
            } else if (algo == LdsConstants.AlgoId.SHA256) {
                sigAlgo = "SHA256withECDSA";
                signature = Signature.getInstance(sigAlgo);
            } else if (algo == LdsConstants.AlgoId.SHA384) {
                sigAlgo = "SHA384withECDSA";
                signature = Signature.getInstance(sigAlgo);
            }
            oPublicKey = generateECPublicKey(keyValue, certType);
            ECParameterSpec params = getECParameterSpec(keyValue, certType);
            ECPrivateKeySpec pubKeySpec = new ECPrivateKeySpec(
                    new BigInteger(1, LdsKeyFactory.getEacEccComponent(0, keyValue, certType)), params);
            oPrivateKey = keyFactory.generatePrivate(pubKeySpec);
        } catch (GeneralSecurityException oGse) {
        }
    }

    /**
     * Builds only a public key, decoding the given uncompressed point on the CA ECDH curve of
     * keyValue.
     */
    public EccSignatureUtil(LdsConstants.KeyValue keyValue, LdsConstants.AlgoId algo, byte[] publicKey) {
        if (keyValue.getKeyType() != LdsConstants.KeyType.ECC)
            throw new RuntimeException("Invalid key type");
        this.keySize = keyValue.getSize();
        try {
            String sigAlgo = null;
            if (algo == LdsConstants.AlgoId.SHA1) {
                sigAlgo = "SHA1withECDSA";
                signature = Signature.getInstance(sigAlgo);
            } else if (algo == LdsConstants.AlgoId.SHA224) {
                sigAlgo = "SHA224withECDSA";
                signature = Signature.getInstance(sigAlgo);
            } else if (algo == LdsConstants.AlgoId.SHA256) {
                sigAlgo = "SHA256withECDSA";
                signature = Signature.getInstance(sigAlgo);
            } else if (algo == LdsConstants.AlgoId.SHA384) {
                sigAlgo = "SHA384withECDSA";
                signature = Signature.getInstance(sigAlgo);
            }

            ECParameterSpec params = getECParameterSpec(keyValue);
            ECPublicKeySpec pubKeySpec = new ECPublicKeySpec(getEcPointObject(publicKey), params);
            this.oPublicKey = (ECPublicKey) keyFactory.generatePublic(pubKeySpec);

        } catch (GeneralSecurityException oGse) {
        }
    }

    /**
     * The public point is the CA ECDH public key bytes, decoded and placed on that key value's
     * curve.
     */
    private ECPublicKey generateECPublicKey(LdsConstants.KeyValue keyValue) {
        ECParameterSpec params = getECParameterSpec(keyValue);
        ECPublicKey oPublicKey = null;
        try {
            ECPublicKeySpec pubKeySpec = new ECPublicKeySpec(getEcPointObject(LdsKeyFactory.getCaEcdhPublicKey(keyValue)), params);
            oPublicKey = (ECPublicKey) keyFactory.generatePublic(pubKeySpec);
        } catch (GeneralSecurityException oGse) {
        }
        return oPublicKey;
    }

    private ECPublicKey generateECPublicKey(LdsConstants.KeyValue keyValue, LdsConstants.CertificateType certType) {
        ECParameterSpec params = getECParameterSpec(keyValue, certType);
        ECPublicKey oPublicKey = null;
        try {
            ECPublicKeySpec pubKeySpec = new ECPublicKeySpec(getEcPointObject(LdsKeyFactory.getEacEccComponent(LdsConstants.EacEccCom.POINT, keyValue, certType)), params);
            oPublicKey = (ECPublicKey) keyFactory.generatePublic(pubKeySpec);
        } catch (GeneralSecurityException oGse) {
        }
        return oPublicKey;
    }

    /**
     * The curve is chosen from the byte length of the peer point alone, always using the ECC_*_1
     * key value of that size. A 65-byte point, for example, gives 256 and the ECC_256_1 curve.
     * Lengths not listed in getKeySize throw a RuntimeException before any key is built.
     */
    private ECPublicKey generateECPublicKey(byte[] pPublicKey) {
        int keySize = getKeySize(pPublicKey);
        ECPublicKey oPublicKey = null;
        ECParameterSpec params = null;
        switch (keySize) {
            case KEY_SIZE_192: {
                params = getECParameterSpec(LdsConstants.KeyValue.ECC_192_1);
                break;
            }
            case KEY_SIZE_224: {
                params = getECParameterSpec(LdsConstants.KeyValue.ECC_224_1);
                break;
            }
            case KEY_SIZE_256: {
                params = getECParameterSpec(LdsConstants.KeyValue.ECC_256_1);
                break;
            }

            case KEY_SIZE_384: {
                params = getECParameterSpec(LdsConstants.KeyValue.ECC_384_1);
                break;
            }
        }
        try {
            ECPublicKeySpec pubKeySpec = new ECPublicKeySpec(getEcPointObject(pPublicKey), params);
            oPublicKey = (ECPublicKey) keyFactory.generatePublic(pubKeySpec);
        } catch (GeneralSecurityException oGse) {
        }
        return oPublicKey;
    }

    /**
     * Every component is an unsigned big-endian byte string. The generator comes as an
     * uncompressed point, and the cofactor is taken from the first byte of its component only.
     */
    private ECParameterSpec getECParameterSpec(LdsConstants.KeyValue keyValue) {
        byte[] p = LdsKeyFactory.getCaEcdhComponent(LdsConstants.CaEcdhCom.PRIME_P, keyValue);
        byte[] a = LdsKeyFactory.getCaEcdhComponent(LdsConstants.CaEcdhCom.PARAM_A, keyValue);
        byte[] b = LdsKeyFactory.getCaEcdhComponent(LdsConstants.CaEcdhCom.PARAM_B, keyValue);
        byte[] g = LdsKeyFactory.getCaEcdhComponent(LdsConstants.CaEcdhCom.GENERATOR, keyValue);
        byte[] n = LdsKeyFactory.getCaEcdhComponent(LdsConstants.CaEcdhCom.ORDER, keyValue);
        int h = LdsKeyFactory.getCaEcdhComponent(LdsConstants.CaEcdhCom.COFACTOR, keyValue)[0];
        EllipticCurve curve = new EllipticCurve(new ECFieldFp(new BigInteger(1, p)), new BigInteger(1, a), new BigInteger(1, b));
        ECParameterSpec params = new ECParameterSpec(
                curve, getEcPointObject(g), new BigInteger(1, n), h);
        return params;
    }

    /**
     * Mirrors the CA ECDH variant, reading the same curve parts from the EAC components of the
     * certificate type.
     */
    private ECParameterSpec getECParameterSpec(LdsConstants.KeyValue keyValue, LdsConstants.CertificateType certType) {
        byte[] p = LdsKeyFactory.getEacEccComponent(LdsConstants.EacEccCom.P, keyValue, certType);
        byte[] a = LdsKeyFactory.getEacEccComponent(LdsConstants.EacEccCom.A, keyValue, certType);
        byte[] b = LdsKeyFactory.getEacEccComponent(LdsConstants.EacEccCom.B, keyValue, certType);
        byte[] g = LdsKeyFactory.getEacEccComponent(LdsConstants.EacEccCom.GENERATOR, keyValue, certType);
        byte[] n = LdsKeyFactory.getEacEccComponent(LdsConstants.EacEccCom.ORDER, keyValue, certType);
        int h = LdsKeyFactory.getEacEccComponent(LdsConstants.EacEccCom.COFACTOR, keyValue, certType)[0];
        EllipticCurve curve = new EllipticCurve(new ECFieldFp(new BigInteger(1, p)), new BigInteger(1, a), new BigInteger(1, b));
        ECParameterSpec params = new ECParameterSpec(
                curve, getEcPointObject(g), new BigInteger(1, n), h);
        return params;
    }

    private byte[] getEcPointBytes(ECPoint pPoint, int pKeySize) {
        // BigInteger.toByteArray gives minimal two's-complement bytes, so a coordinate may carry a
        // leading zero sign byte or be shorter than the field size. Each is written right-aligned
        // on the field size without its sign byte, e.g. always 65 bytes for a 256-bit curve.
        int coSize = (pKeySize + 7) / 8;
        byte[] pEcPointBytes = new byte[1 + 2 * coSize];
        byte[] xBytes = CryptoUtil.removeLeadingZeroes(pPoint.getAffineX().toByteArray());
        byte[] yBytes = CryptoUtil.removeLeadingZeroes(pPoint.getAffineY().toByteArray());
        // 0x04 is the SEC 1 prefix for an uncompressed point.
        pEcPointBytes[0] = 0x04;
        ByteArrays.copy(xBytes, 0, pEcPointBytes, 1 + coSize - xBytes.length, xBytes.length);
        ByteArrays.copy(yBytes, 0, pEcPointBytes, 1 + 2 * coSize - yBytes.length, yBytes.length);
        return pEcPointBytes;
    }

    /**
     * Assumes a one-byte prefix followed by X and Y of equal length; the prefix byte is not
     * checked. For 65 bytes, coSize is 32, X is bytes 1 to 32 and Y is bytes 33 to 64, both read
     * as unsigned.
     */
    private ECPoint getEcPointObject(byte[] pPoint) {
        byte[] xBytes, yBytes;
        int coSize = (pPoint.length - 1) / 2;
        xBytes = new byte[coSize];
        yBytes = new byte[coSize];
        System.arraycopy(pPoint, 1, xBytes, 0, coSize);
        System.arraycopy(pPoint, 1 + coSize, yBytes, 0, coSize);
        ECPoint pEcPoint = new ECPoint(
                new BigInteger(1, xBytes), new BigInteger(1, yBytes));
        return pEcPoint;
    }

    private int getKeySize(byte[] pBytes) {
        switch (pBytes.length) {
            // Accepts the nominal length 1 + 2 * 24 = 49 plus up to two bytes. The other sizes
            // follow the same pattern: 57, 65 and 97 plus up to two.
            case 49:
            case 50:
            case 51: {
                return KEY_SIZE_192;
            }
            case 57:
            case 58:
            case 59: {
                return KEY_SIZE_224;
            }
            case 65:
            case 66:
            case 67: {
                return KEY_SIZE_256;
            }
            case 97:
            case 98:
            case 99: {
                return KEY_SIZE_384;
            }
        }
        throw new RuntimeException("Invalid public key");
    }

    /**
     * Returns the nominal uncompressed length 1 + 2 * ceil(size / 8), e.g. 1 + 2 * 32 = 65 for 256
     * bits, and -1 for any other size.
     */
    private int getWSize(int pKeySize) {
        switch (pKeySize) {
            case KEY_SIZE_192: {
                return 49;
            }
            case KEY_SIZE_224: {
                return 57;
            }
            case KEY_SIZE_256: {
                return 65;
            }
            case KEY_SIZE_384: {
                return 97;
            }
        }
        return -1;
    }

    /**
     * Generates a fresh key pair of keySize bits, keeps its private key in oPrivateKey for
     * generateSecret and sign, and returns the public point encoding. oPublicKey is left
     * unchanged.
     */
    public byte[] generateKeyPair() {
        KeyPair oKeyPair = null;
        oKeyPairGenerator.initialize(keySize);
        int pLength = getWSize(keySize);
        byte[] pEcPointBytes = null;
        // Regenerates until the encoding has the exact 1 + 2 * field-size length that
        // getEcPointObject can split evenly; getEcPointBytes always gives that length.
        do {
            oKeyPair = oKeyPairGenerator.generateKeyPair();
            pEcPointBytes = getEcPointBytes(((ECPublicKey) oKeyPair
                    .getPublic()).getW(), keySize);
        } while (pEcPointBytes.length != pLength);
        oPrivateKey = oKeyPair.getPrivate();
        return pEcPointBytes;
    }

    /**
     * Does not keep the private key; the returned encoding has the nominal length.
     */
    public byte[] generateKeyPair(LdsConstants.KeyValue keyValue) {
        KeyPair oKeyPair = null;
        oKeyPairGenerator.initialize(keyValue.getSize());
        oKeyPair = oKeyPairGenerator.generateKeyPair();
        return getEcPointBytes(((ECPublicKey) oKeyPair.getPublic()).getW(), keyValue.getSize());
    }

    /**
     * ECDH between the stored private key and the peer point, whose curve is inferred from its
     * length. The result is the raw shared secret from KeyAgreement, and any
     * GeneralSecurityException becomes an Error.
     */
    public byte[] generateSecret(byte[] pPublicKey) {
        try {
            KeyAgreement oKeyAgreement = KeyAgreement.getInstance("ECDH");
            oKeyAgreement.init(oPrivateKey);
            Key key = generateECPublicKey(pPublicKey);
            oKeyAgreement.doPhase(key, true);
            return oKeyAgreement.generateSecret();
        } catch (GeneralSecurityException oGse) {
            throw new Error(oGse);
        }
    }

    public byte[] sign(byte[] pMessage) {
        try {
            // Re-initializing on every call resets the Signature, so sign and verify can alternate
            // on one instance, but not from several threads at once.
            signature.initSign(oPrivateKey);
            signature.update(pMessage);
            return signature.sign();
        } catch (GeneralSecurityException oGse) {
            throw new Error(oGse);
        }
    }

    public boolean verify(byte[] pMessage, byte[] pSignature) {
        try {
            signature.initVerify(oPublicKey);
            signature.update(pMessage);
            return signature.verify(pSignature);
        } catch (SignatureException oSe) {
            return false;
        } catch (GeneralSecurityException oGse) {
            throw new Error(oGse);
        }
    }
}
