/*
 * Wraps another provider's RC2 AlgorithmParameters: the constructor takes the first registered
 * provider, other than the one passed in, that supplies RC2 parameters, and each engine method
 * forwards to that instance. When no other provider supplies them the delegate stays null, and the
 * encoding, spec and init methods throw an IOException or InvalidParameterSpecException instead.
 */
package com.dramevik.mdw.security;

import java.io.IOException;
import java.security.AlgorithmParameters;
import java.security.AlgorithmParametersSpi;
import java.security.AuthProvider;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.Security;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SEAlgorithmParametersRC2 extends AlgorithmParametersSpi {

  private static final Logger logger = LoggerFactory.getLogger(SEAlgorithmParametersRC2.class);
  private AlgorithmParameters parameters;

  public SEAlgorithmParametersRC2(final AuthProvider provider, final String algorithm) {
    // Security.getProviders() lists providers in preference order, so the first match wins; the
    // passed provider is skipped so that the lookup resolves to another provider's implementation
    // rather than back to it.
    for (final Provider softwareProvider : Security.getProviders()) {
      if (!provider.equals(softwareProvider)) {
        try {
          parameters = AlgorithmParameters.getInstance("RC2", softwareProvider);
          // Stop at the first hit; a NoSuchAlgorithmException only moves the search on to the next
          // provider.
          break;
        } catch (final NoSuchAlgorithmException ex) {
          // continue search for algo
        }
      }
    }
    // A missing delegate is logged, not thrown, so construction still succeeds and the failure
    // surfaces on first use.
    if (parameters == null) {
      logger.error("AlgorithmParameters for RC2 is not supported");
    }
  }

  @Override
  protected byte[] engineGetEncoded() throws IOException {
    if (parameters == null) {
      throw new IOException("Not Implemented");
    }
    return parameters.getEncoded();
  }

  @Override
  protected byte[] engineGetEncoded(final String format) throws IOException {
    if (parameters == null) {
      throw new IOException("Not Implemented");
    }
    return parameters.getEncoded(format);
  }

  @Override
  protected <T extends AlgorithmParameterSpec> T engineGetParameterSpec(final Class<T> paramSpec)
      throws InvalidParameterSpecException {

    if (parameters == null) {
      throw new InvalidParameterSpecException("Not Implemented");
    }
    return parameters.getParameterSpec(paramSpec);
  }

  @Override
  protected void engineInit(final AlgorithmParameterSpec paramSpec)
      throws InvalidParameterSpecException {

    if (parameters == null) {
      throw new InvalidParameterSpecException("Not Implemented");
    }

    parameters.init(paramSpec);
  }

  @Override
  protected void engineInit(final byte[] params) throws IOException {
    if (parameters == null) {
      throw new IOException("Not Implemented");
    }

    parameters.init(params);
  }

  @Override
  protected void engineInit(final byte[] params, final String format) throws IOException {

    if (parameters == null) {
      throw new IOException("Not Implemented");
    }
    parameters.init(params, format);
  }

  @Override
  protected String engineToString() {
    return parameters.toString();
  }

}
