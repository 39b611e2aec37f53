package com.dramevik.mdw.pace;

import com.dramevik.mdw.codec.EncodingUtils;
import com.dramevik.mdw.codec.KeyConversions;
import com.dramevik.mdw.exception.SecureMessagingException;

import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.InvalidParameterSpecException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class implements the Icart point encoding mapping for Elliptic Curves (EC)
 */
public class IcartEcdhMapping extends PseudoRandomMapping {

    /**
     * Holds the full domain parameters of the named curve; mapNonce keeps its curve, order and
     * cofactor and only replaces the generator.
     */
    private static final Logger log = LoggerFactory.getLogger(IcartEcdhMapping.class);
    private ECParameterSpec curveSpec;

    /**
     * Constructor. Uses the BouncyCastle provider ("BC")
     * @param cryptoOps The cryptographic parameters for the mapping algorithm
     * @throws NoSuchAlgorithmException Thrown if an error occurs while instantiating the ECDH mapping
     */
    public IcartEcdhMapping(CryptoOperations cryptoOps) throws NoSuchAlgorithmException {
        super(cryptoOps);
        log.debug("EC Curve Name: " + config.getCurveName());
        try {
            // The curve name is resolved through the BC provider. A missing provider or an unknown
            // curve name is rethrown as NoSuchAlgorithmException, so callers handle a single
            // exception type.
            AlgorithmParameters ap = AlgorithmParameters.getInstance("EC", "BC");
            ap.init(new ECGenParameterSpec(config.getCurveName()));
            curveSpec = ap.getParameterSpec(ECParameterSpec.class);
        } catch (NoSuchProviderException | InvalidParameterSpecException ex) {
            throw new NoSuchAlgorithmException("An error occurred while creating integrated ECDH mapping", ex);
        }
    }

    /**
     * @param nonce   The nonce (aka salt)
     * @param piccKey Nothing, will be ignored
     * @return The parameter spec of the mapped nonce
     * @throws SecureMessagingException An exception occurred while computing the pseudo random function
     * @throws NoSuchAlgorithmException An exception occurred while computing the pseudo random function
     */
    @Override
    public final AlgorithmParameterSpec mapNonce(byte[] nonce, byte[] piccKey) throws SecureMessagingException, NoSuchAlgorithmException {
        // The nonce parameter is the PRF input. The stored nonce field is the PRF key, so
        // generateNonce (or an equivalent assignment) must run first.
        BigInteger p = EncodingUtils.getPrimeField(curveSpec);
        BigInteger t = derivePseudoRandom(nonce, p);
        int cofactor = curveSpec.getCofactor();
        BigInteger a = curveSpec.getCurve().getA();
        BigInteger b = curveSpec.getCurve().getB();

        // derivePseudoRandom already reduces its result mod p. This branch is therefore reached
        // for every derived t, including t = 0.
        if (t.compareTo(p) < 0) {
            // The square root below uses the exponent (p+1)/4, which only works for primes with p
            // mod 4 == 3.
            if (p.mod(BigInteger.valueOf(4)).equals(BigInteger.valueOf(3))) {
                BigInteger u, v, w, y_test, v1, v2, z, r, u_x, u_y;
                // u <- -t^2 mod p
                u = t.modPow(BigInteger.valueOf(2), p).negate().mod(p);
                // v <- (u^2 + u) * a mod p
                v = u.modPow(BigInteger.valueOf(2), p).add(u).multiply(a).mod(p);
                // w <- -b * v * (1 + u + u^2) mod p
                w = b.negate().multiply(v).multiply(BigInteger.ONE.add(u).add(u.modPow(BigInteger.valueOf(2), p))).mod(p);
                // Alternative x candidate, used when v1 turns out not to be a square.
                y_test = u.multiply(w).mod(p);
                // v1 <- (w^3 + a*w*v^4 + b*v^6) mod p
                v1 = w.modPow(BigInteger.valueOf(3), p).add(a.multiply(w).multiply(v.modPow(BigInteger.valueOf(4), p)).mod(p))
                        .add(b.multiply(v.modPow(BigInteger.valueOf(6), p))).mod(p);
                // z <- (-u * t * v1) mod p
                z = u.negate().multiply(t).multiply(v1).mod(p);
                // v2 <- (p+1) * ((4^(-1)) mod p) mod p
                v2 = (p.add(BigInteger.ONE)).multiply((BigInteger.valueOf(4).modInverse(p))).mod(p);
                // r <- (v1 ^(p-1-v2)) mod p
                r = v1.modPow((p.subtract(BigInteger.ONE).subtract(v2).mod(p)), p);
                // if (r^2*v1) mod p == 1
                if (r.modPow(BigInteger.valueOf(2), p).multiply(v1).mod(p).equals(BigInteger.ONE)) {
                    // then u_x <- w
                    u_x = w;
                    // u_y <- (r*v1) mod p
                    u_y = r.multiply(v1).mod(p);
                } else {
                    // u_x <- y_test
                    u_x = y_test;
                    // u_y <- (r*z) mod p
                    u_y = r.multiply(z).mod(p);
                }
                // u_x <- u_x * ((v^-2) mod p) mod p
                u_x = u_x.multiply(v.modPow(BigInteger.valueOf(-2), p)).mod(p);
                // u_y <- u_y * ((v^-3) mod p) mod p
                u_y = u_y.multiply(v.modPow(BigInteger.valueOf(-3), p)).mod(p);
                // The x and y values were computed on the scaled (w, v) representation. The
                // inverse powers of v convert them to affine coordinates. If v is 0 mod p, the
                // negative-exponent modPow throws ArithmeticException.
                ECPoint rotationKey = new ECPoint(u_x, u_y);

                org.bouncycastle.math.ec.ECPoint pi = KeyConversions.toBcPoint(rotationKey, curveSpec);
                // Multiplying by the cofactor moves the point into the subgroup of the stated
                // order. On curves with cofactor 1 the point is used as mapped.
                if (cofactor != 1) {
                    // Multiply the point by the curve cofactor
                    pi = pi.multiply(BigInteger.valueOf(cofactor));
                    // Converted back to a JCE point so it can go into the returned
                    // ECParameterSpec.
                    rotationKey = KeyConversions.toJceEcPoint(pi);
                }
                // Only the generator changes. The curve, order and cofactor are copied from the
                // named curve.
                return new ECParameterSpec(curveSpec.getCurve(), rotationKey, curveSpec.getOrder(), curveSpec.getCofactor());
            }
            throw new IllegalStateException("Icart Point Encoding: p mod 4 must be 3");
        }
        throw new IllegalStateException("Icart Point Encoding: t must be between 0 < t < p");
    }

}
