/*
 * Abstract base for mappings that keep a key pair, which a subclass's generateNonce sets and the
 * shared secret derivation reads.
 */
package com.dramevik.mdw.pace;

import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;

public abstract class KeyMapping extends KeyAgreement2 {
  protected KeyPair keyPair;

  protected KeyMapping(CryptoOperations params) {
    super(params);
  }

  public abstract byte[] deriveSharedSecret(byte[] publicKey) throws NoSuchAlgorithmException;
}
