/*
 * Builds a triple-DES key set from 16-byte values, either one master key shared by all three roles
 * or separate ENC, MAC and DEK inputs. Each value passes through DesKeys.norm24 and a
 * DESedeKeySpec before the shared KeySet factory turns it into a SecretKey. Failures surface as
 * RuntimeException.
 */
package com.dramevik.mw.icc.gp;

import com.dramevik.mw.icc.util.DesKeys;

import java.security.GeneralSecurityException;

import javax.crypto.SecretKey;
import javax.crypto.spec.DESedeKeySpec;

public class StaticKeySetDes extends KeySet {
  public StaticKeySetDes(byte[] masterKey) {
    // The length is checked before any key work, so a wrong size fails with the message "length"
    // rather than with a crypto error.
    if (masterKey.length != 16) {
      throw new RuntimeException("length");
    }
    SecretKey key;
    try {
      // DESedeKeySpec reads 24 bytes from offset 0, so norm24's result must be at least that long
      // or the spec throws InvalidKeyException, which is wrapped below.
      key = KeySet.keyFactory.generateSecret(new DESedeKeySpec(DesKeys.norm24(masterKey), 0));
      this.cardChannelAuthEncKey = key;
    } catch (GeneralSecurityException e) {
      throw new RuntimeException(e);
    }
    this.cardChannelMacKey = key;
    this.cardDataEncKey = key;
  }

  public StaticKeySetDes(byte[] iEnc, byte[] iMac, byte[] iDek) {
    // All three lengths are checked before any key is built.
    if ((iEnc.length != 16) || (iMac.length != 16) || (iDek.length != 16)) {
      throw new RuntimeException("length");
    }
    try {
      this.cardChannelAuthEncKey =
              KeySet.keyFactory.generateSecret(new DESedeKeySpec(DesKeys.norm24(iEnc), 0));
      this.cardChannelMacKey =
              KeySet.keyFactory.generateSecret(new DESedeKeySpec(DesKeys.norm24(iMac), 0));
      this.cardDataEncKey =
              KeySet.keyFactory.generateSecret(new DESedeKeySpec(DesKeys.norm24(iDek), 0));
    } catch (GeneralSecurityException e) {
      throw new RuntimeException(e);
    }
  }
}
