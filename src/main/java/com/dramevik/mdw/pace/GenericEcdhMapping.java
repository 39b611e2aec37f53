/*
 * Implements a generic elliptic-curve mapping on a named curve, looked up through the Bouncy
 * Castle provider. The curve is held in two forms: a JCE ECParameterSpec for key generation and
 * public key decoding, and a Bouncy Castle spec for the point arithmetic in mapNonce.
 * generateNonce must run before deriveSharedSecret, because the latter reads the stored key pair.
 * The shared secret is returned as an uncompressed point encoding.
 */
package com.dramevik.mdw.pace;

import com.dramevik.mdw.codec.KeyConversions;
import com.dramevik.mdw.codec.PublicKeyCodec;
import com.dramevik.mdw.file.crt.ByteUtils;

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

import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.jce.ECNamedCurveTable;
import org.bouncycastle.math.ec.ECPoint;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GenericEcdhMapping extends KeyMapping {
  private static final Logger log = LoggerFactory.getLogger(GenericEcdhMapping.class);

  private ECParameterSpec ecParams;
  private org.bouncycastle.jce.spec.ECParameterSpec ecNamedParams;

  public GenericEcdhMapping(CryptoOperations params) throws NoSuchAlgorithmException {
    super(params);
    String name = config.getDomainParameterId();
    log.debug("EC Curve Name: " + name);
    // If the BC provider is missing or the curve name is unknown, the failure is rethrown as
    // NoSuchAlgorithmException, so callers only have to handle that one checked type.
    try {
      AlgorithmParameters curve = AlgorithmParameters.getInstance("EC", "BC");
      curve.init(new ECGenParameterSpec(name));
      ecParams = curve.getParameterSpec(ECParameterSpec.class);
    } catch (NoSuchProviderException | InvalidParameterSpecException e) {
      throw new NoSuchAlgorithmException("An error occurred while creating generic ECDH mapping", e);
    }

    ecNamedParams = ECNamedCurveTable.getParameterSpec(name);
  }

  @Override
  public final AlgorithmParameterSpec mapNonce(byte[] nonce, byte[] publicKey) {
    // Computes G' = s*G + H, where s is the nonce read as an unsigned integer and H is decoded
    // from publicKey as an encoded point on the curve. The returned spec keeps the curve, order
    // and cofactor and changes only the generator.
    ECPoint h = ecNamedParams.getG().multiply(new BigInteger(1, nonce));
    ECPoint g = h.add(ecNamedParams.getCurve().decodePoint(publicKey));
    return new ECParameterSpec(ecParams.getCurve(), KeyConversions.toJceEcPoint(g), ecParams
        .getOrder(), ecParams.getCofactor());
  }

  @Override
  public final byte[] generateNonce() throws NoSuchAlgorithmException {
    keyPair = params.generateKeyPair(ecParams);
    nonce = PublicKeyCodec.encodePublicKey(keyPair.getPublic());
    return nonce;
  }

  @Override
  public final byte[] deriveSharedSecret(byte[] publicKey) throws NoSuchAlgorithmException {
    ECPublicKeyParameters pk = KeyConversions.toPublicKeyParams((ECPublicKey) PublicKeyCodec
        .decodePublicKey(publicKey, ecParams));
    ECPrivateKeyParameters sk = KeyConversions.toPrivateKeyParams((ECPrivateKey) keyPair.getPrivate());

    // normalize puts the product into affine form, which the affine coordinate getters below
    // require.
    ECPoint point = pk.getQ().multiply(sk.getD()).normalize();

    // The point at infinity has no affine coordinates to encode, so it is rejected.
    if (point.isInfinity()) {
      throw new IllegalStateException("Infinity");
    }

    byte[] result1 = new byte[] {0x04}; // uncompressed
    byte[] result2 = point.getAffineXCoord().getEncoded();
    byte[] result3 = point.getAffineYCoord().getEncoded();
    // Each field element encodes to the field's byte length, so on a 256-bit curve the result is 1
    // + 32 + 32 = 65 bytes.
    byte[] result = ByteUtils.concatAll(result1, result2, result3);

    return result;
  }
}
