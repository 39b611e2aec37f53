/*
 * Every public getter turns a slot name and a key value into a key pair through keyPair, then
 * extracts one component as big-endian bytes. keyPair generates each pair once and caches it under
 * "slot/keyValue". RSA components and the curve order come out as minimal unsigned bytes from
 * unsigned. Field elements, private scalars and points are padded by fixed to the byte size of the
 * field, so P-256 always gives 32-byte values. The shared cache is a static HashMap that is
 * reached only through the synchronized keyPair.
 */
package com.dramevik.mw.icc.util;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.ECFieldFp;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.util.HashMap;
import java.util.Map;

/**
 * The key components behind each {@link LdsConstants.KeyValue}: one key pair a slot (active
 * authentication, chip authentication, and an EAC key for each certificate type), made on first use
 * and kept for the process, so that each signer and verifier of a slot use the same key. RSA sizes
 * are in bytes, ECC sizes in bits on the NIST prime curve of that size.
 */
public class LdsKeyFactory {

    /**
     * Keys look like "AA/x", "CA/x" or "EAC" plus the certificate type, then "/x", where x is the
     * name of the key value. Entries are never removed, so a pair lasts as long as the class is
     * loaded.
     */
    private static final Map<String, KeyPair> keyPairs = new HashMap<>();

    /** Active authentication RSA key components (EXPONENT, MODULUS, P, Q, PQ, DP1, DQ1). */
    public static byte[] getAaComponentRsa(LdsConstants.AaCom com, LdsConstants.KeyValue keyValue) {
        // Only RSA key values work here. An ECC value generates an EC pair under the "AA" slot,
        // and this cast then throws ClassCastException.
        RSAPrivateCrtKey key = (RSAPrivateCrtKey) keyPair("AA", keyValue).getPrivate();
        switch (com) {
            case EXPONENT: return unsigned(key.getPublicExponent());
            case MODULUS: return unsigned(key.getModulus());
            case P: return unsigned(key.getPrimeP());
            case Q: return unsigned(key.getPrimeQ());
            // PQ is the CRT coefficient q⁻¹ mod p. DP1 and DQ1 are d mod (p−1) and d mod (q−1).
            case PQ: return unsigned(key.getCrtCoefficient());
            case DP1: return unsigned(key.getPrimeExponentP());
            case DQ1: return unsigned(key.getPrimeExponentQ());
            default: throw new IllegalArgumentException("No RSA component " + com);
        }
    }

    /**
     * EAC RSA key components by index: 0 public exponent, 1 modulus, 2 P, 3 Q, 4 DP1, 5 DQ1,
     * 6 PQ, 8 private exponent.
     */
    public static byte[] getEacRsaComponent(int index, LdsConstants.KeyValue keyValue,
                                            LdsConstants.CertificateType certType) {
        // Each certificate type has its own slot, so one key value used under two certificate
        // types gives two different pairs.
        RSAPrivateCrtKey key = (RSAPrivateCrtKey) keyPair("EAC" + certType, keyValue).getPrivate();
        // The index order differs from getAaComponentRsa: the CRT coefficient is at 6, after the
        // prime exponents. Index 7 has no case, so it throws like any index outside 0–6 and 8.
        switch (index) {
            case 0: return unsigned(key.getPublicExponent());
            case 1: return unsigned(key.getModulus());
            case 2: return unsigned(key.getPrimeP());
            case 3: return unsigned(key.getPrimeQ());
            case 4: return unsigned(key.getPrimeExponentP());
            case 5: return unsigned(key.getPrimeExponentQ());
            case 6: return unsigned(key.getCrtCoefficient());
            case 8: return unsigned(key.getPrivateExponent());
            default: throw new IllegalArgumentException("No RSA component " + index);
        }
    }

    /** Chip authentication ECDH key components (the curve, the private scalar). */
    public static byte[] getCaEcdhComponent(LdsConstants.CaEcdhCom com, LdsConstants.KeyValue keyValue) {
        KeyPair pair = keyPair("CA", keyValue);
        // The curve parameters are read from the public half; the private half of the same pair
        // shares them.
        ECParameterSpec params = ((ECPublicKey) pair.getPublic()).getParams();
        switch (com) {
            // The scalar is padded to the byte length of the field, for example 32 bytes on P-256
            // even when its top bytes are zero.
            case PRIVATE_EXP: return fixed(((ECPrivateKey) pair.getPrivate()).getS(), params);
            // The numbers select cases in curve: 0 is p, 1 is a, 2 is b, 3 the generator, 4 the
            // order and 5 the cofactor.
            case PRIME_P: return curve(0, params);
            case PARAM_A: return curve(1, params);
            case PARAM_B: return curve(2, params);
            case GENERATOR: return curve(3, params);
            case ORDER: return curve(4, params);
            case COFACTOR: return curve(5, params);
            default: throw new IllegalArgumentException("No ECDH component " + com);
        }
    }

    /** Chip authentication ECDH public point, uncompressed (04 || X || Y). */
    public static byte[] getCaEcdhPublicKey(LdsConstants.KeyValue keyValue) {
        ECPublicKey key = (ECPublicKey) keyPair("CA", keyValue).getPublic();
        // This is the public point W of the same "CA" pair whose scalar getCaEcdhComponent returns
        // as PRIVATE_EXP.
        return point(key.getW(), key.getParams());
    }

    /** EAC ECC key components by index: 0 the private scalar. */
    public static byte[] getEacEccComponent(int index, LdsConstants.KeyValue keyValue,
                                            LdsConstants.CertificateType certType) {
        // The pair is fetched, and generated if absent, before the index is checked. A rejected
        // index therefore still leaves a cached pair behind.
        KeyPair pair = keyPair("EAC" + certType, keyValue);
        if (index != 0) {
            throw new IllegalArgumentException("No ECC component " + index);
        }
        // Only the scalar is returned, padded by fixed as in getCaEcdhComponent.
        return fixed(((ECPrivateKey) pair.getPrivate()).getS(), ((ECPublicKey) pair.getPublic()).getParams());
    }

    /** EAC ECC key components (the curve and the public point). */
    public static byte[] getEacEccComponent(LdsConstants.EacEccCom com, LdsConstants.KeyValue keyValue,
                                            LdsConstants.CertificateType certType) {
        // This shares the "EAC" slot with the int overload, so the POINT returned here matches the
        // scalar at index 0.
        ECPublicKey key = (ECPublicKey) keyPair("EAC" + certType, keyValue).getPublic();
        ECParameterSpec params = key.getParams();
        switch (com) {
            case P: return curve(0, params);
            case A: return curve(1, params);
            case B: return curve(2, params);
            case GENERATOR: return curve(3, params);
            case ORDER: return curve(4, params);
            case COFACTOR: return curve(5, params);
            case POINT: return point(key.getW(), params);
            default: throw new IllegalArgumentException("No ECC component " + com);
        }
    }

    /**
     * synchronized guards the HashMap and makes generation happen once per name. A second thread
     * waits, then finds the pair the first thread stored.
     */
    private static synchronized KeyPair keyPair(String slot, LdsConstants.KeyValue keyValue) {
        String name = slot + "/" + keyValue.name();
        KeyPair pair = keyPairs.get(name);
        if (pair == null) {
            try {
                KeyPairGenerator generator;
                if (keyValue.getKeyType() == LdsConstants.KeyType.RSA) {
                    generator = KeyPairGenerator.getInstance("RSA");
                    // getSize counts bytes for RSA, so a size of 256 asks for a 2048-bit modulus.
                    generator.initialize(keyValue.getSize() * 8);
                } else if (keyValue.getKeyType() == LdsConstants.KeyType.ECC) {
                    // EC keys come from a new Bouncy Castle provider instance on each generation.
                    // The curve name is "P-" plus the size in bits, so a size of 384 becomes
                    // "P-384".
                    generator = KeyPairGenerator.getInstance("EC", new BouncyCastleProvider());
                    generator.initialize(new ECGenParameterSpec("P-" + keyValue.getSize()));
                } else {
                    throw new IllegalArgumentException("No key pair for " + keyValue);
                }
                pair = generator.generateKeyPair();
            } catch (GeneralSecurityException e) {
                // A generation failure is rethrown as an Error, which callers that catch Exception
                // do not intercept.
                throw new Error(e);
            }
            // The pair is stored only after a successful generation, so a failure leaves no entry
            // and the next call tries again.
            keyPairs.put(name, pair);
        }
        return pair;
    }

    private static byte[] curve(int which, ECParameterSpec params) {
        switch (which) {
            // The field is cast to a prime field, which holds for the NIST P curves that keyPair
            // requests.
            case 0: return fixed(((ECFieldFp) params.getCurve().getField()).getP(), params);
            case 1: return fixed(params.getCurve().getA(), params);
            case 2: return fixed(params.getCurve().getB(), params);
            case 3: return point(params.getGenerator(), params);
            // Unlike the field values, the order is not padded, so its length follows its own
            // value.
            case 4: return unsigned(params.getOrder());
            // Any index other than 0 to 4 lands here. The cofactor is cut to its low byte, so a
            // cofactor of 1 gives {0x01}.
            default: return new byte[] {(byte) params.getCofactor()};
        }
    }

    /**
     * This is the uncompressed encoding with X and Y each padded by fixed, so a P-384 point is 1 +
     * 48 + 48 = 97 bytes.
     */
    private static byte[] point(ECPoint w, ECParameterSpec params) {
        return ByteArrays.concatenate(new byte[][] {
                {0x04}, fixed(w.getAffineX(), params), fixed(w.getAffineY(), params)});
    }

    /** A field element as big-endian bytes of the field's size. */
    private static byte[] fixed(BigInteger value, ECParameterSpec params) {
        // The division rounds up: P-521 gives (521 + 7) / 8 = 66 bytes.
        int size = (params.getCurve().getField().getFieldSize() + 7) / 8;
        byte[] bytes = unsigned(value);
        byte[] out = new byte[size];
        // The value is right-aligned and the untouched leading bytes of out stay zero. For
        // example, a 31-byte value on P-256 is copied to offset 1.
        System.arraycopy(bytes, 0, out, size - bytes.length, bytes.length);
        return out;
    }

    private static byte[] unsigned(BigInteger value) {
        byte[] bytes = value.toByteArray();
        // toByteArray adds a zero sign byte when the top bit is set, so 255 gives {0x00, 0xFF};
        // here it comes back as {0xFF}. The value 0 is a single zero byte and is kept.
        if (bytes.length > 1 && bytes[0] == 0) {
            return ByteArrays.trim(bytes, 1, bytes.length - 1);
        }
        return bytes;
    }
}
