/*
 * Integrated elliptic-curve mapping. The named curve is loaded as a JCA ECParameterSpec, and
 * mapGenerator turns the pseudo-random field element t from NonceMapping.pseudoRandomFunction into
 * a curve point using the Icart point encoding. The work is done in Jacobian coordinates and
 * converted to affine form only at the end. The point is multiplied by the cofactor when that is
 * not 1, and is returned as the generator of a new spec with the same curve, order and cofactor.
 * The inherited generatePublicKey must have set the nonce before mapGenerator runs.
 */
package app.pace;

import app.smartcard.terminal.CardException2;
import app.crypto.util.EcUtils;
import app.crypto.util.KeyParamUtil;

import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.InvalidParameterSpecException;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements Integrated EC Mapping
 */
public class IntegratedEcMapping extends NonceMapping {
    public static final Logger logger = LoggerFactory.getLogger(IntegratedEcMapping.class);

    public ECParameterSpec ecParams;

    public IntegratedEcMapping(PaceCrypto paceCtx) throws NoSuchAlgorithmException {
        super(paceCtx);
        logger.debug("EC Curve Name: " + params.getCurveName());

        // Any provider or parameter-spec failure is reported as NoSuchAlgorithmException.
        try {
            AlgorithmParameters algParams = AlgorithmParameters.getInstance("EC", BouncyCastleProvider.PROVIDER_NAME);
            algParams.init(new ECGenParameterSpec(params.getCurveName()));
            ecParams = algParams.getParameterSpec(ECParameterSpec.class);
        } catch (NoSuchProviderException | InvalidParameterSpecException ex) {
            throw new NoSuchAlgorithmException("An error occurred while creating integrated ECDH mapping", ex);
        }
    }

    @Override
    public final AlgorithmParameterSpec mapGenerator(byte[] bytStartKey, byte[] bytEncryptedNonce)
            throws CardException2, NoSuchAlgorithmException {
        final BigInteger prime = EcUtils.getFieldPrime(ecParams);

        // The mapping from GF(p) to E(GF(p))
        BigInteger t = pseudoRandomFunction(bytStartKey, prime);

        int h = ecParams.getCofactor();
        BigInteger a = ecParams.getCurve().getA();
        BigInteger b = ecParams.getCurve().getB();
        ECPoint g0;

        // The "Icart Point Encoding"
        if (t.compareTo(prime) >= 0) throw new IllegalStateException("Icart Point Encoding: t must be between 0 < t < p");

        // p mod 4 = 3
        if (!prime.mod(BigInteger.valueOf(4)).equals(BigInteger.valueOf(3))) {
            // The square root taken below relies on the exponent (p+1)/4, which only applies when
            // p ≡ 3 mod 4, so other primes stop here.
            throw new IllegalStateException("Icart Point Encoding: p mod 4 must be 3");
        }

        // Computed in Jacobian coordinates (X, Y, Z) with x = X / Z^2 and y = Y / Z^3
        BigInteger _t = t.modPow(BigInteger.valueOf(2), prime).negate().mod(prime); // -t^2 mod p
        // Z is 0 mod p for example when t = 0 or a ≡ 0. The negative exponents used for the affine
        // conversion then throw ArithmeticException, because Z has no inverse.
        BigInteger _t2 = _t.modPow(BigInteger.valueOf(2), prime).add(_t).multiply(a).mod(prime); // Z = a * ((-t^2)^2 + (-t^2)) mod p
        BigInteger x = b.negate().multiply(_t2) // -b * Z
                .multiply(BigInteger.ONE.add(_t).add(_t.modPow(BigInteger.valueOf(2), prime))) // * (1+(-t^2)+(-t^2)^2) mod p
                .mod(prime);
        BigInteger _x = _t.multiply(x).mod(prime); // (-t^2) . x mod p

        BigInteger xCubed = x.modPow(BigInteger.valueOf(3), prime);
        BigInteger axz4 = a.multiply(x).multiply(_t2.modPow(BigInteger.valueOf(4), prime)).mod(prime);
        BigInteger bz6 = b.multiply(_t2.modPow(BigInteger.valueOf(6), prime)).mod(prime);
        // g(x) = x^3 + a . x . Z^4 + b . Z^6 mod p
        BigInteger gx = xCubed.add(axz4).add(bz6).mod(prime);
        // t^3 . g(x) mod p
        BigInteger u = _t.negate().multiply(t).multiply(gx).mod(prime);
        // (p + 1) / 4
        BigInteger sqrtExponent = prime.add(BigInteger.ONE).multiply(BigInteger.valueOf(4).modInverse(prime))
                .mod(prime);
        // Because p ≡ 3 mod 4, (p+1)·4⁻¹ mod p equals (p+1)/4. For p = 7: 4⁻¹ = 2 and 8·2 mod 7 =
        // 2 = 8/4. invRoot is gx raised to p−1 minus that exponent.
        BigInteger invRoot = gx.modPow(prime.subtract(BigInteger.ONE).subtract(sqrtExponent).mod(prime), prime);
        BigInteger y;
        // When gx is a nonzero square mod p, invRoot²·gx ≡ 1 and invRoot·gx squares to gx, so it
        // becomes y. Otherwise the second candidate is used: x becomes −t²·x and y is built from
        // u.
        if (invRoot.modPow(BigInteger.valueOf(2), prime).multiply(gx).mod(prime).equals(BigInteger.ONE)) {
            y = invRoot.multiply(gx).mod(prime);
        } else {
            y = invRoot.multiply(u).mod(prime);
            x = _x;
        }
        // back to affine coordinates
        BigInteger affineX = x.multiply(_t2.modPow(BigInteger.valueOf(-2), prime)).mod(prime);
        // BigInteger.modPow with a negative exponent first inverts Z mod p, which yields x = X/Z²
        // and y = Y/Z³.
        BigInteger affineY = y.multiply(_t2.modPow(BigInteger.valueOf(-3), prime)).mod(prime);
        g0 = new ECPoint(affineX, affineY);

        org.bouncycastle.math.ec.ECPoint ecG0 = KeyParamUtil.toBcPoint(g0, ecParams);
        // Multiplying by a cofactor other than 1 moves the point into the subgroup of the curve's
        // order. Only in that case does the result need converting back to a JCA point.
        if (h != 1) {
            ecG0 = ecG0.multiply(BigInteger.valueOf(h));
            g0 = KeyParamUtil.toJcaPoint(ecG0);
        }

        return new ECParameterSpec(ecParams.getCurve(), g0, ecParams.getOrder(), ecParams.getCofactor());
    }
}
