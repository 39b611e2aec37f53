/*
 * Generic elliptic-curve mapping. The named curve from the parameters is loaded twice: once as a
 * JCA ECParameterSpec for key generation and decoding, and once as a Bouncy Castle spec for point
 * arithmetic. mapGenerator builds the new generator as startKey·G + H, and generatePublicKey
 * creates an ephemeral key pair through the PaceCrypto context. computeSharedSecret multiplies the
 * peer's point by the private scalar. generatePublicKey must run first because computeSharedSecret
 * reads keyPair.
 */
package app.pace;

import app.card.file.CardUtils;
import app.crypto.util.KeyParamUtil;
import app.crypto.util.PublicKeyCodec;

import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.InvalidParameterSpecException;

import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.jce.ECNamedCurveTable;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.math.ec.ECPoint;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements KeyAgreement "generic EC" mapping
 */
public class GenericEcMapping extends KeyAgreementMapping {
    public static final Logger logger = LoggerFactory.getLogger(GenericEcMapping.class);
    public org.bouncycastle.jce.spec.ECParameterSpec bcCurveSpec;
    public ECParameterSpec ecParams;

    public GenericEcMapping(PaceCrypto ctx) throws NoSuchAlgorithmException {
        super(ctx);
        String curveName = params.getCurveName();
        logger.debug("EC Curve Name: " + curveName);

        // Provider and parameter-spec failures are rethrown as NoSuchAlgorithmException, so
        // callers deal with a single checked type.
        try {
            AlgorithmParameters algParams = AlgorithmParameters.getInstance("EC", BouncyCastleProvider.PROVIDER_NAME);
            algParams.init(new ECGenParameterSpec(curveName));
            ecParams = algParams.getParameterSpec(ECParameterSpec.class);
        } catch (NoSuchProviderException | InvalidParameterSpecException ex) {
            throw new NoSuchAlgorithmException("An error occurred while creating generic ECDH mapping", ex);
        }

        bcCurveSpec = ECNamedCurveTable.getParameterSpec(curveName);
    }

    @Override
    public final AlgorithmParameterSpec mapGenerator(byte[] bytStartKey, byte[] bytEncryptedNonce) {
        // startKey is read as an unsigned scalar, while encryptedNonce must be an encoded point on
        // this curve, because decodePoint rejects any other encoding.
        BigInteger nonce = new BigInteger(1, bytStartKey);
        ECPoint publicPointH = bcCurveSpec.getCurve().decodePoint(bytEncryptedNonce);
        ECPoint publicPointG = bcCurveSpec.getG().multiply(nonce);
        ECPoint newGen = publicPointG.add(publicPointH);
        // The returned spec keeps the curve, order and cofactor and changes only the generator,
        // which is converted back to a JCA point.
        return new ECParameterSpec(ecParams.getCurve(), KeyParamUtil.toJcaPoint(newGen), ecParams.getOrder(), ecParams.getCofactor());
    }

    @Override
    public final byte[] generatePublicKey() throws NoSuchAlgorithmException {
        keyPair = context.generateKeyPair(ecParams);
        nonce = PublicKeyCodec.encodePublicKey(keyPair.getPublic());
        return nonce;
    }

    @Override
    public final byte[] computeSharedSecret(byte[] publicKeyEncoded) throws NoSuchAlgorithmException {
        ECPublicKey bobPublicKey = (ECPublicKey) PublicKeyCodec.decodePublicKey(publicKeyEncoded, ecParams);
        org.bouncycastle.math.ec.ECPoint point = KeyParamUtil.toPublicKeyParameters(bobPublicKey).getQ();

        // The private key is cast to ECPrivateKey, and its scalar d and curve are rewrapped as
        // Bouncy Castle parameters for the point multiplication.
        ECPrivateKey bcPrivate = (ECPrivateKey) keyPair.getPrivate();
        BigInteger d = bcPrivate.getS();
        ECDomainParameters domainParams = KeyParamUtil.toDomainParameters(bcPrivate.getParams());

        ECPrivateKeyParameters privateKeyParams = new ECPrivateKeyParameters(d, domainParams);
        // normalize brings the product to affine form so that the coordinates read below are plain
        // x and y. The point at infinity has no such coordinates and is rejected next.
        ECPoint iss = point.multiply(privateKeyParams.getD()).normalize();

        // Each coordinate is encoded at the field's byte length. For a 256-bit curve the returned
        // secret is 1 + 32 + 32 = 65 bytes.
        if (iss.isInfinity()) throw new IllegalStateException("Infinity");

        // uncompressed point encoding: 0x04 || x || y
        return CardUtils.concatArrays(new byte[][]{
                new byte[]{(byte) 0x04},
                iss.getAffineXCoord().getEncoded(),
                iss.getAffineYCoord().getEncoded()
        });
    }
}
