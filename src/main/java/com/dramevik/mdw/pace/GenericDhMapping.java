/*
 * Implements a generic Diffie-Hellman mapping over one of three fixed DH groups, chosen by the
 * configured domain parameter id. generateNonce makes a key pair on the fixed group and stores it.
 * deriveSharedSecret combines that private key with the other side's public key. mapNonce builds a
 * new generator from a nonce and a second value, keeping p and the exponent length unchanged.
 */
package com.dramevik.mdw.pace;

import com.dramevik.mdw.algorithm.CrtTemplate;
import com.dramevik.mdw.codec.KeyConversions;
import com.dramevik.mdw.codec.PublicKeyCodec;
import com.dramevik.mdw.exception.SecureMessagingException;

import java.math.BigInteger;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.spec.DHParameterSpec;

import org.bouncycastle.crypto.params.DHParameters;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GenericDhMapping extends KeyMapping {
  private static final Logger log = LoggerFactory.getLogger(GenericDhMapping.class);

  private DHParameterSpec dhParams;

  public GenericDhMapping(CryptoOperations params) throws SecureMessagingException {
    super(params);
    log.debug("DH Domain Parameters: " + config.getDomainParameterId() + " bits");

    DHParameters dhParameters;
    // Only the three listed ids are accepted; any other id fails construction with
    // SecureMessagingException.
    switch (config.getDomainParameterId()) {
      case "1024_160":
        dhParameters = CrtTemplate.getDhParamsOne();
        break;
      case "2048_224":
        dhParameters = CrtTemplate.getDhParamsTwo();
        break;
      case "2048_256":
        dhParameters = CrtTemplate.getDhParamsThree();
        break;
      default:
        throw new SecureMessagingException("Unsupported domain parameters for generic DH mapping: "
            + config.getDomainParameterId());
    }
    dhParams = KeyConversions.toDhSpec(dhParameters);
  }

  @Override
  public final AlgorithmParameterSpec mapNonce(byte[] nonce, byte[] publicKey) {
    // Computes g' = g^s * h mod p, with s and h read as unsigned big-endian integers from nonce
    // and publicKey. For example, p = 23, g = 5, s = 2 and h = 3 give 25 mod 23 = 2, then 2 * 3 =
    // 6.
    BigInteger g = dhParams.getG().modPow(new BigInteger(1, nonce), dhParams.getP())
        .multiply(new BigInteger(1, publicKey)).mod(dhParams.getP());

    return new DHParameterSpec(dhParams.getP(), g, dhParams.getL());
  }

  @Override
  public final byte[] generateNonce() throws NoSuchAlgorithmException {
    // Stores the key pair in the inherited field, so deriveSharedSecret only works after this call
    // has run.
    keyPair = params.generateKeyPair(dhParams);
    nonce = PublicKeyCodec.encodePublicKey(keyPair.getPublic());
    return nonce;
  }

  @Override
  public final byte[] deriveSharedSecret(byte[] publicKey) throws NoSuchAlgorithmException {
    PublicKey otherKey = PublicKeyCodec.decodePublicKey(publicKey, dhParams);
    return params.deriveSharedSecret(keyPair.getPrivate(), otherKey);
  }
}
