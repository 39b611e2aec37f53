/*
 * Maps each ISO7816-15 key usage bit position to a constant and to the wider security KeyUsage
 * purpose it implies. fromBit turns a bit index read from a card back into its constant. Several
 * constants share one purpose; for example SIGN, SIGNRECOVER and NONREPUDIATION all yield SIGN.
 */
package com.dramevik.mdw.security.p15;

import com.dramevik.mdw.codec.HexUtils;

/**
 * ISO7816-15 key usage enumeration.
 */
public enum KeyUsage {
  ENCIPHER((byte) 0, com.dramevik.mdw.security.KeyUsage.ENCRYPT),
  DECIPHER((byte) 1, com.dramevik.mdw.security.KeyUsage.DECRYPT),
  SIGN((byte) 2, com.dramevik.mdw.security.KeyUsage.SIGN),
  SIGNRECOVER((byte) 3, com.dramevik.mdw.security.KeyUsage.SIGN),
  KEYENCIPHER((byte) 4, com.dramevik.mdw.security.KeyUsage.ENCRYPT),
  KEYDECIPHER((byte) 5, com.dramevik.mdw.security.KeyUsage.DECRYPT),
  VERIFY((byte) 6, com.dramevik.mdw.security.KeyUsage.VERIFY),
  VERIFYRECOVER((byte) 7, com.dramevik.mdw.security.KeyUsage.VERIFY),
  DERIVE((byte) 8, com.dramevik.mdw.security.KeyUsage.DERIVE),
  NONREPUDIATION((byte) 9, com.dramevik.mdw.security.KeyUsage.SIGN);

  public final byte bit;
  public final com.dramevik.mdw.security.KeyUsage purpose;

  KeyUsage(final byte bit, final com.dramevik.mdw.security.KeyUsage purpose) {
    this.bit = bit;
    this.purpose = purpose;
  }

  /**
   * Searches all ten constants in order, so any index outside 0 to 9 ends in an
   * IllegalArgumentException that shows the byte in hex.
   */
  public static KeyUsage fromBit(final byte bit) {
    for (KeyUsage usage : values()) {
      if (bit == usage.bit) {
        return usage;
      }
    }
    throw new IllegalArgumentException(
        "Not a valid P15 private key usage flag: 0x" + HexUtils.byteToHex(bit));
  }
}
