/*
 * Wraps an RC2/CBC/NoPadding cipher taken from the first registered provider other than the one
 * passed to the constructor, and forwards every init, update, final and query call to it. Mode and
 * padding are therefore fixed, and the engineSetMode and engineSetPadding calls are ignored. If no
 * other provider offers RC2, the constructor only logs, and the null delegate makes later calls
 * fail with NullPointerException.
 */
package com.dramevik.mdw.security;

import java.security.AlgorithmParameters;
import java.security.AuthProvider;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Objects;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherSpi;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SECipherRC2 extends CipherSpi {

  private static final Logger logger = LoggerFactory.getLogger(SECipherRC2.class);
  /**
   * The delegate; it stays null when the provider search finds nothing.
   */
  private Cipher cipher;

  public SECipherRC2(final AuthProvider provider, final String algo) {
    for (final Provider softwareProvider : Security.getProviders()) {
      if (!provider.equals(softwareProvider)) {
        try {
          // With CBC and NoPadding the total input across update and doFinal must be a multiple of
          // the RC2 block size of 8 bytes, or doFinal throws IllegalBlockSizeException; the IV
          // comes from the init parameters or the delegate.
          cipher = Cipher.getInstance("RC2/CBC/NoPadding", softwareProvider);
          break;
        } catch (NoSuchAlgorithmException | NoSuchPaddingException ex) {
          // continue search for algo
        }
      }
    }
    if (cipher == null) {
      logger.error("RC2 Cipher is not supported");
    }
  }

  @Override
  protected int engineDoFinal(final byte[] input, final int inputOffset, final int inputLen,
      final byte[] output, final int outputOffset)
      throws ShortBufferException, IllegalBlockSizeException, BadPaddingException {

    // requireNonNull turns a missing delegate into a NullPointerException carrying a readable
    // message.
    Objects.requireNonNull(cipher, "RC2 Cipher is not supported");
    // A null input becomes an empty array with offset and length 0, so the call only flushes the
    // data the delegate has already buffered.
    return cipher.doFinal(input != null ? input : new byte[0],
        input != null ? inputOffset : 0,
        input != null ? inputLen : 0,
        output, outputOffset);
  }

  @Override
  protected byte[] engineDoFinal(final byte[] input, final int inputOffset, final int inputLen)
      throws IllegalBlockSizeException, BadPaddingException {

    Objects.requireNonNull(cipher, "RC2 Cipher is not supported");
    return cipher.doFinal(input != null ? input : new byte[0],
        input != null ? inputOffset : 0,
        input != null ? inputLen : 0);
  }

  @Override
  protected int engineGetBlockSize() {
    // The query methods forward directly; getIV and getParameters expose the IV the delegate
    // holds, which a decrypting party needs.
    return cipher.getBlockSize();
  }

  @Override
  protected byte[] engineGetIV() {
    return cipher.getIV();
  }

  @Override
  protected int engineGetOutputSize(final int inputLen) {
    return cipher.getOutputSize(inputLen);
  }

  @Override
  protected AlgorithmParameters engineGetParameters() {
    return cipher.getParameters();
  }

  @Override
  protected void engineInit(final int opmode, final Key key, final AlgorithmParameters params,
      final SecureRandom random) throws InvalidKeyException, InvalidAlgorithmParameterException {

    Objects.requireNonNull(cipher, "RC2 Cipher is not supported");
    cipher.init(opmode, key, params, random);
  }

  @Override
  protected void engineInit(final int opmode, final Key key, final SecureRandom random)
      throws InvalidKeyException {

    Objects.requireNonNull(cipher, "RC2 Cipher is not supported");
    cipher.init(opmode, key, random);
  }

  @Override
  protected void engineInit(final int opmode, final Key key, final AlgorithmParameterSpec params,
      final SecureRandom random) throws InvalidKeyException, InvalidAlgorithmParameterException {

    Objects.requireNonNull(cipher, "RC2 Cipher is not supported");
    cipher.init(opmode, key, params, random);
  }

  @Override
  protected void engineSetMode(final String mode) throws NoSuchAlgorithmException {
    // setMode not supported by RC2 cipher
  }

  @Override
  protected void engineSetPadding(final String padding) throws NoSuchPaddingException {
    // setPadding not supported by RC2 cipher
  }

  @Override
  protected int engineUpdate(final byte[] input, final int inputOffset, final int inputLen,
      final byte[] output, final int outputOffset) throws ShortBufferException {

    Objects.requireNonNull(cipher, "RC2 Cipher is not supported");
    // Same null-input rule as doFinal: a null array adds no data and returns what the delegate can
    // emit so far.
    return cipher.update(input != null ? input : new byte[0],
        input != null ? inputOffset : 0,
        input != null ? inputLen : 0,
        output, outputOffset);
  }

  @Override
  protected byte[] engineUpdate(final byte[] input, final int inputOffset, final int inputLen) {

    return cipher.update(input != null ? input : new byte[0],
        input != null ? inputOffset : 0,
        input != null ? inputLen : 0);
  }
}
