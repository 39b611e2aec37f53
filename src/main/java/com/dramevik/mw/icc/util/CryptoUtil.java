/*
 * Wraps a single javax.crypto Cipher and Key behind byte-array encrypt and decrypt calls, and adds
 * static helpers that move BigInteger values in and out of byte ranges. A subclass passes a
 * transformation name to the constructor and stores a key with setKey. Each one-argument encrypt
 * or decrypt then re-initialises the shared cipher for its direction and runs doFinal over the
 * whole input. A checked failure inside doFinal surfaces as java.lang.Error.
 */
package com.dramevik.mw.icc.util;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.Key;

import javax.crypto.Cipher;

public abstract class CryptoUtil
{
  public Cipher cipher;
  public Key key;

  public CryptoUtil(String algo) {
    try {
      cipher = Cipher.getInstance(algo);
    }
    catch (GeneralSecurityException e) {
      e.printStackTrace();
    }
  }

  public byte[] decrypt(byte[] cipherText) {
    try {
      // Re-initialising on every call puts the shared cipher back into decrypt mode, so encrypt
      // and decrypt calls can alternate on one object.
      cipher.init(Cipher.DECRYPT_MODE, key);
    }
    catch (GeneralSecurityException e) {
      e.printStackTrace();
    }
    try {
      return removeLeadingZeroes(cipher.doFinal(cipherText));
    }
    catch (GeneralSecurityException e) {
      throw new java.lang.Error(e);
    }
  }

  public short  decrypt(byte[] cipherText, byte[] output, int outputOffset) {
    return 0;
  }

  public byte[] decrypt(byte[] cipherText, boolean useTransactionBuffer) {
    return null;
  }

  public byte[] decrypt(byte[] cipherText, byte[] ix) {
    throw new RuntimeException("Method not implemented");
  }

  public byte[] decrypt(byte[] buffer, int offset, int length) {
    return null;
  }

  public byte[] encrypt(byte[] cipherText) {
    try {
      cipher.init(Cipher.ENCRYPT_MODE, key);
    }
    catch (GeneralSecurityException e) {
      e.printStackTrace();
    }
    try {
      return cipher.doFinal(cipherText);
    }
    catch (GeneralSecurityException e) {
      throw new java.lang.Error(e);
    }
  }

  public short  encrypt(byte[] cipherText, byte[] output, int outputOffset) {
    return 0;
  }

  public byte[] encrypt(byte[] cipherText, byte[] ix) {
    throw new RuntimeException("Method not implemented");
  }

  public byte[] encrypt(byte[] buffer, int offset, int length) {
    return null;
  }

  public void setKey(Key key) {
    this.key = key;
  }

  /**
   * Copies the array from its first non-zero byte onward, so {00,00,41} becomes {41}. An empty or
   * all-zero input gives an empty array, and the result is always a new array.
   */
  public static byte[] removeLeadingZeroes(byte[] array) {
    int index = 0;
    while (index < array.length && array[index] == 0) index++;
    byte[] res = new byte[array.length - index];
    System.arraycopy(array, index, res, 0, res.length);
    return res;
  }

  /**
   * Writes the magnitude of b into out at outOffset and returns the byte count. toByteArray adds a
   * 0x00 sign byte when the top bit is set, and that byte is skipped, so 255 gives {00,FF} and
   * writes one byte. Zero gives {00} and writes nothing.
   */
  public static short getBigInteger(BigInteger b, byte[] out, int outOffset) {
    byte[] ba = b.toByteArray();
    int inOffset = 0;
    if (ba[0] == 0) inOffset = 1;
    System.arraycopy(ba, inOffset, out, outOffset, ba.length - inOffset);
    return (short) (ba.length - inOffset);
  }

  public static BigInteger makeBigInteger(byte[] array, int index, int length) {
    try {
      // A first byte with its top bit set, such as 0x80, would read as negative, so the range is
      // copied behind an extra zero byte and index and length are moved onto the new array.
      if (array[index] < 0) {
        byte[] ba = new byte[length + 1];
        ba[0] = 0;
        System.arraycopy(array, index, ba, 1, length);
        array = ba;
        length ++;
        index = 0;
      }
      return new BigInteger(ByteArrays.trim(array, index, length));
    } catch (NumberFormatException ex) {
      throw new java.lang.Error(ex);
    }
  }
}
