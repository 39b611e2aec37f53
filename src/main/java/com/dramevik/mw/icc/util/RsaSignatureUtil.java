package com.dramevik.mw.icc.util;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPublicKeySpec;

/**
 * RSA signing and verifying built on top of the standard Java
 * crypto API. When creating a signer or verifier, the algorithm and key to
 * use must be specified.
 */
public class RsaSignatureUtil {

    public static KeyFactory keyFactory;
    public RSAPrivateCrtKey privateKey;
    public RSAPublicKey publicKey;
    public Signature oSignature;

    static {
        try {
            keyFactory = KeyFactory.getInstance("RSA");
        } catch (GeneralSecurityException e) {
            throw new Error(e);
        }
    }

    /**
     * Creates for AA.
     * @param keyValue key value to use
     * @param algoId algorithm id
     * @param rsaPadding padding scheme id
     */
    public RsaSignatureUtil(LdsConstants.KeyValue keyValue, LdsConstants.AlgoId algoId, LdsConstants.RsaPadding rsaPadding) {
        try {
            String algorithm;
            if (rsaPadding == LdsConstants.RsaPadding.PKCS) {
                switch (algoId) {
                    case SHA1:
                        algorithm = "";
                        break;
                    case SHA224:
                        algorithm = "";
                        break;
                    case SHA256:
                        algorithm = "";
                        break;
                    case SHA384:
                        algorithm = "";
                        break;
                    case SHA512:
                        algorithm = "";
                        break;
                    default:
                        throw new RuntimeException("");
                }
                oSignature = Signature.getInstance(algorithm);
            } else if (rsaPadding == LdsConstants.RsaPadding.PKCS_PSS) {
                switch (algoId) {
                    case SHA1:
                        algorithm = "";
                        break;
                    case SHA256:
                        algorithm = "";
                        break;
                    default:
                        throw new RuntimeException("");
                }
                oSignature = Signature.getInstance(algorithm);
            }
        } catch (GeneralSecurityException e) {
            throw new Error(e);
        }
        initializeAaKeys(keyValue);
    }

    /**
     * Creates for EAC.
     * @param keyValue key value to use
     * @param algoId algorithm id
     * @param rsaPadding padding scheme id
     * @param certificateType type of certificate
     */
    public RsaSignatureUtil(LdsConstants.KeyValue keyValue, LdsConstants.AlgoId algoId, LdsConstants.RsaPadding rsaPadding, LdsConstants.CertificateType certificateType) {
        try {
            String algorithm;
            if (rsaPadding == LdsConstants.RsaPadding.PKCS) {
                switch (algoId) {
                    case SHA1:
                        algorithm = "";
                        break;
                    case SHA224:
                        algorithm = "";
                        break;
                    case SHA256:
                        algorithm = "";
                        break;
                    case SHA384:
                        algorithm = "";
                        break;
                    case SHA512:
                        algorithm = "";
                        break;
                    default:
                        throw new RuntimeException("");
                }
                oSignature = Signature.getInstance(algorithm);
            } else if (rsaPadding == LdsConstants.RsaPadding.PKCS_PSS) {
                switch (algoId) {
                    case SHA1:
                        algorithm = "";
                        break;
                    case SHA256:
                        algorithm = "";
                        break;
                    default:
                        throw new RuntimeException("");
                }
                oSignature = Signature.getInstance(algorithm);
            }
        } catch (GeneralSecurityException e) {
            throw new Error(e);
        }
        initializeEacKeys(keyValue, certificateType);
    }

    private void initializeAaKeys(LdsConstants.KeyValue keyValue) {
        BigInteger modulus = new BigInteger(1, LdsKeyFactory.getAaComponentRsa(LdsConstants.AaCom.MODULUS, keyValue));
        BigInteger pubExp = new BigInteger(1, LdsKeyFactory.getAaComponentRsa(LdsConstants.AaCom.EXPONENT, keyValue));
        BigInteger privExp = new BigInteger("");
        BigInteger primeP = new BigInteger(1, LdsKeyFactory.getAaComponentRsa(LdsConstants.AaCom.P, keyValue));
        BigInteger primeQ = new BigInteger(1, LdsKeyFactory.getAaComponentRsa(LdsConstants.AaCom.Q, keyValue));

        BigInteger primeDP1 = new BigInteger(1, LdsKeyFactory.getAaComponentRsa(LdsConstants.AaCom.DP1, keyValue));
        BigInteger primeDQ1 = new BigInteger(1, LdsKeyFactory.getAaComponentRsa(LdsConstants.AaCom.DQ1, keyValue));
        BigInteger pQInv = new BigInteger(1, LdsKeyFactory.getAaComponentRsa(LdsConstants.AaCom.PQ, keyValue));
        try {
            publicKey = (RSAPublicKey) keyFactory.generatePublic(new RSAPublicKeySpec(modulus, pubExp));
            privateKey = (RSAPrivateCrtKey) keyFactory.generatePrivate(new RSAPrivateCrtKeySpec(modulus, pubExp, privExp, primeP, primeQ, primeDP1, primeDQ1, pQInv));
        } catch (GeneralSecurityException e) {
            throw new Error(e);
        }
    }

    private void initializeEacKeys(LdsConstants.KeyValue keyValue, LdsConstants.CertificateType certificateType) {
        BigInteger modulus = new BigInteger(1, LdsKeyFactory.getEacRsaComponent(1, keyValue, certificateType));
        BigInteger pubExp = new BigInteger(1, LdsKeyFactory.getEacRsaComponent(0, keyValue, certificateType));
        BigInteger privExp = new BigInteger(1, LdsKeyFactory.getEacRsaComponent(8, keyValue, certificateType));
        BigInteger primeP = new BigInteger(1, LdsKeyFactory.getEacRsaComponent(2, keyValue, certificateType));
        BigInteger primeQ = new BigInteger(1, LdsKeyFactory.getEacRsaComponent(3, keyValue, certificateType));
        BigInteger primeDP1 = new BigInteger(1, LdsKeyFactory.getEacRsaComponent(4, keyValue, certificateType));
        BigInteger primeDQ1 = new BigInteger(1, LdsKeyFactory.getEacRsaComponent(5, keyValue, certificateType));
        BigInteger pQInv = new BigInteger(1, LdsKeyFactory.getEacRsaComponent(6, keyValue, certificateType));
        try {
            publicKey = (RSAPublicKey) keyFactory.generatePublic(new RSAPublicKeySpec(modulus, pubExp));
            privateKey = (RSAPrivateCrtKey) keyFactory.generatePrivate(new RSAPrivateCrtKeySpec(modulus, pubExp, privExp, primeP, primeQ, primeDP1, primeDQ1, pQInv));
        } catch (GeneralSecurityException e) {
            throw new Error(e);
        }
    }

    /** Copies the given range of an array, or returns the array itself if the range covers all of it */
    public static byte[] trim(byte[] array, int offset, int length) {
        if (offset == 0 && array.length == length)
            return array;

        byte[] result = new byte[length];
        System.arraycopy(array, offset, result, 0, length);
        return result;
    }

    /**
     * Signs the given message.
     * @param msg the message to sign
     * @return the signature, or null if signing failed
     */
    public byte[] sign(byte[] msg) {
        byte[] sig = null;
        try {
            oSignature.initSign(privateKey);
            oSignature.update(msg);
            sig = oSignature.sign();
        } catch (GeneralSecurityException e) {
        }
        return sig;
    }

    /**
     * Signs the given message.
     * @param msg the message to sign
     * @param off the offset where the message starts in msg
     * @param len the length of the message
     * @return the signature
     */
    public byte[] sign(byte[] msg, int off, int len) {
        return sign(trim(msg, off, len));
    }

    /**
     * Verifies the given signature for the given message.
     * @param msg the message
     * @param sig the signature for the message
     * @return true if the signature is valid
     */
    public boolean verify(byte[] msg, byte[] sig) {
        boolean valid = false;
        try {
            oSignature.initVerify(publicKey);
            oSignature.update(msg);
            valid = oSignature.verify(sig);
        } catch (GeneralSecurityException e) {
        }
        return valid;
    }
}
