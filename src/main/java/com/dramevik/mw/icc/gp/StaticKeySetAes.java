/*
 * Builds an AES key set for three roles (channel auth/encryption, channel MAC, data encryption),
 * either from one master key or from three separate inputs. Each key comes from the shared KeySet
 * key factory, and any checked crypto failure is rethrown as an unchecked RuntimeException.
 */
package com.dramevik.mw.icc.gp;

import java.security.GeneralSecurityException;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class StaticKeySetAes extends KeySet {
  public StaticKeySetAes(byte[] masterKey) {
    SecretKey key;
    try {
      key = KeySet.keyFactory.generateSecret(new SecretKeySpec(masterKey, "AES"));
      this.cardChannelAuthEncKey = key;
    } catch (GeneralSecurityException e) {
      throw new RuntimeException(e);
    }
    // One SecretKey object fills all three roles here. key is definitely assigned after the try
    // because the catch always throws.
    this.cardChannelMacKey = key;
    this.cardDataEncKey = key;
  }

  public StaticKeySetAes(byte[] iEnc, byte[] iMac, byte[] iDek) {
    try {
      // Each input is first run through the shared KeySet.cipherEcb, and that output, not the
      // input, becomes the AES key material.
      this.cardChannelAuthEncKey =
              KeySet.keyFactory.generateSecret(new SecretKeySpec(KeySet.cipherEcb.doFinal(iEnc), "AES"));
      this.cardChannelMacKey =
              KeySet.keyFactory.generateSecret(new SecretKeySpec(KeySet.cipherEcb.doFinal(iMac), "AES"));
      this.cardDataEncKey =
              KeySet.keyFactory.generateSecret(new SecretKeySpec(KeySet.cipherEcb.doFinal(iDek), "AES"));
    } catch (GeneralSecurityException e) {
      throw new RuntimeException(e);
    }
  }
}
