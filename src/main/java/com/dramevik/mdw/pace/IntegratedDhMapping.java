/*
 * Implements an integrated DH mapping. The new generator is a pseudo-random value, derived from
 * the nonce by the inherited derivePseudoRandom, raised to the power (p - 1) / q modulo p. The
 * group is one of three fixed DH groups chosen by domain parameter id; any other id fails
 * construction.
 */
package com.dramevik.mdw.pace;

import com.dramevik.mdw.algorithm.CrtTemplate;
import com.dramevik.mdw.codec.KeyConversions;
import com.dramevik.mdw.exception.SecureMessagingException;
import com.dramevik.mdw.security.spec.DHParameterExtSpec;

import java.math.BigInteger;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.spec.DHParameterSpec;

import org.bouncycastle.crypto.params.DHParameters;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IntegratedDhMapping extends PseudoRandomMapping {
  private static final Logger log = LoggerFactory.getLogger(IntegratedDhMapping.class);

  private DHParameterSpec dhParams;

  public IntegratedDhMapping(CryptoOperations params) throws SecureMessagingException {
    super(params);
    log.debug("DH Domain Parameters: " + config.getDomainParameterId() + " bits");

    DHParameters dhParameters;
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
        throw new SecureMessagingException("Unsupported domain parameters for integrated DH mapping: "
            + config.getDomainParameterId());
    }
    dhParams = KeyConversions.toDhSpec(dhParameters);
  }

  @Override
  public final AlgorithmParameterSpec mapNonce(byte[] nonce, byte[] publicKey) throws SecureMessagingException, NoSuchAlgorithmException {
    BigInteger p = dhParams.getP();
	// q is read only when the spec is a DHParameterExtSpec; otherwise it is 1, which makes the
	// exponent p - 1.
	BigInteger q = dhParams instanceof DHParameterExtSpec ? ((DHParameterExtSpec)dhParams).getQ() : BigInteger.ONE;
	BigInteger exp = p.subtract(BigInteger.ONE).divide(q);
    BigInteger base = derivePseudoRandom(nonce, p);
    // For example, p = 23 and q = 11 give exp = 22 / 11 = 2, so a base of 5 maps to 25 mod 23 = 2.
    BigInteger g = base.modPow(exp, p);
    // A generator of 1 would make every power, and so every derived key, equal to 1, so it is
    // refused.
    if (g.equals(BigInteger.ONE)) {
      throw new SecureMessagingException("Invalid DH ephemeral new generator - g = 1");
    }
    return new DHParameterSpec(p, g, dhParams.getL());
  }
}
