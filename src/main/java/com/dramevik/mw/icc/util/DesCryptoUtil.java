/*
 * Triple-DES encryption and decryption over a key normalised by DesKeys.norm24, in ECB or CBC mode
 * and optionally with ISO 9797 method-2 padding. Every transformation the JCE sees is NoPadding,
 * so encrypt appends the 0x80-then-zeros padding itself and decrypt strips it with removePadding.
 * Before each doFinal, init or init(opMode, initValue) rebinds the shared cipher to the direction,
 * the key and, for CBC, an IV. Inputs to the NoPadding modes must be a multiple of 8 bytes, or
 * doFinal fails and the failure is rethrown as java.lang.Error.
 */
package com.dramevik.mw.icc.util;

import java.security.GeneralSecurityException;
import java.security.Key;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class DesCryptoUtil extends CryptoUtil
{
  public enum CipherDesAlgo {
    CBC_NO_PAD,
    ECB_NO_PAD,
    CBC_ISO9797_M2,
    ECB_ISO9797_M2,
  };

  /**
   * This field hides CryptoUtil.key. The constructors also pass the same key to setKey, so the
   * inherited methods see it too.
   */
  public SecretKey key;
  public  CipherDesAlgo algo;

  /**
   * Both ISO9797_M2 entries map to NoPadding transformations because this class adds and removes
   * that padding by hand.
   */
  public static final Map<CipherDesAlgo, String> algoMap;
  public static SecretKeyFactory keyFactory;

  static {
    try {
      keyFactory = SecretKeyFactory.getInstance("DESede");
    }
    catch (GeneralSecurityException e) {
      throw new java.lang.Error(e);
    }

    algoMap = new HashMap<CipherDesAlgo, String>();
    algoMap.put(CipherDesAlgo.CBC_NO_PAD, "DESede/CBC/NoPadding");
    algoMap.put(CipherDesAlgo.ECB_NO_PAD, "DESede/ECB/NoPadding");
    algoMap.put(CipherDesAlgo.CBC_ISO9797_M2, "DESede/CBC/NoPadding");
    algoMap.put(CipherDesAlgo.ECB_ISO9797_M2, "DESede/ECB/NoPadding");
  }

  /**
   * Gives the same DESede key the constructors build: 8, 16 or 24 input bytes are expanded to 24
   * bytes with odd parity. Any other length throws from norm24.
   */
  public static Key generateKeyObject(byte[] ba) {
    try {
      DESedeKeySpec keySpec = new DESedeKeySpec(DesKeys.norm24(ba));
      return keyFactory.generateSecret (keySpec);
    }
    catch (GeneralSecurityException e) {
      throw new java.lang.Error(e);
    }
  }

  public DesCryptoUtil(CipherDesAlgo algo, byte[] key) {
    super(algoMap.get(algo));
    this.algo = algo;
    try {
      this.key = keyFactory.generateSecret (new DESedeKeySpec(DesKeys.norm24(key)));
      setKey(this.key);
    }
    catch (GeneralSecurityException e) {
      throw new java.lang.Error(e);
    }
  }

  /**
   * Defaults to ECB_NO_PAD.
   */
  public DesCryptoUtil(byte[] key) {
    super("DESede/ECB/NoPadding");
    algo = CipherDesAlgo.ECB_NO_PAD;
    try {
      this.key = keyFactory.generateSecret (new DESedeKeySpec(DesKeys.norm24(key)));
      setKey(this.key);
    }
    catch (GeneralSecurityException e) {
      throw new java.lang.Error(e);
    }
  }

  public DesCryptoUtil(byte[] key, boolean cbc) {
    super(cbc ? "DESede/CBC/NoPadding" : "DESede/ECB/NoPadding");
    algo = cbc ? CipherDesAlgo.CBC_NO_PAD : CipherDesAlgo.ECB_NO_PAD;
    try {
      this.key = keyFactory.generateSecret (new DESedeKeySpec(DesKeys.norm24(key)));
      setKey(this.key);
    }
    catch (GeneralSecurityException e) {
      throw new java.lang.Error(e);
    }
  }

  /**
   * CBC modes always start from an all-zero 8-byte IV here, so equal plaintexts encrypt to equal
   * ciphertexts. ECB modes take no IV.
   */
  private void init(int opMode) {
    try {
      switch (algo) {
        case CBC_NO_PAD:
        case CBC_ISO9797_M2:
          IvParameterSpec ivspec = new IvParameterSpec(new byte[]{0,0,0,0,0,0,0,0});
          cipher.init(opMode, key, ivspec);
          break;
        default:
          cipher.init(opMode, key);
          break;
      }
    }
    catch (GeneralSecurityException e) {
      e.printStackTrace();
    }
  }

  /**
   * The 8-byte length is checked even in ECB modes, where the value is then ignored.
   */
  private void init(int opMode, byte[] initValue) {
    if (initValue.length != 8)
      throw new RuntimeException("Wrong initialValue length");
    try {
      switch (algo) {
        case CBC_NO_PAD:
        case CBC_ISO9797_M2:
          IvParameterSpec ivspec = new IvParameterSpec(initValue);
          cipher.init(opMode, key, ivspec);
          break;
        default:
          cipher.init(opMode, key);
          break;
      }
    }
    catch (GeneralSecurityException e) {
      e.printStackTrace();
    }
  }

  /**
   * If the last byte is 0x80, everything before it is kept. If the last byte is zero, the code
   * walks back to the last non-zero byte and keeps everything before that byte. Any other final
   * byte means there is no padding, and the input is returned unchanged. Example: {41,80,00,00}
   * gives {41}.
   */
  public static byte[] removePadding(byte[] in) {
    if (in.length == 0 || in[in.length-1] != 0 && in[in.length-1] != -128)
      return in;
    int index = in.length - 1;
    if (in[index] != -128) {
      while (in[index] == 0)
        index--;
    }
    byte[] res = new byte[index];
    System.arraycopy(in, 0, res, 0, res.length);
    return res;
  }

  @Override
  public byte[] encrypt(byte[] cipherText) {
    init(Cipher.ENCRYPT_MODE);
    byte[] decrypted;
    switch (algo) {
      case CBC_NO_PAD:
      case ECB_NO_PAD:
        decrypted = cipherText;
        break;
      case CBC_ISO9797_M2:
      case ECB_ISO9797_M2:
        // The length rounds up to the next multiple of 8 and always adds at least one byte. Five
        // bytes pad to 8 as {d,d,d,d,d,80,00,00}, and 8 bytes pad to 16, adding a whole block that
        // starts with 0x80.
        decrypted = new byte[cipherText.length + (8 - cipherText.length % 8)];
        System.arraycopy(cipherText, 0, decrypted, 0, cipherText.length);
        decrypted[cipherText.length] = (byte) 0x80;
        break;
      default:
        decrypted = cipherText;
    }

    try {
      return cipher.doFinal(decrypted);
    }
    catch (GeneralSecurityException e) {
      throw new java.lang.Error(e);
    }
  }

  @Override
  public byte[] encrypt(byte[] initValue, byte[] cipherText) {
    init(Cipher.ENCRYPT_MODE, initValue);
    byte[] decrypted;
    switch (algo) {
      case CBC_NO_PAD:
      case ECB_NO_PAD:
        decrypted = cipherText;
        break;
      case CBC_ISO9797_M2:
      case ECB_ISO9797_M2:
        decrypted = new byte[cipherText.length + (8 - cipherText.length % 8)];
        System.arraycopy(cipherText, 0, decrypted, 0, cipherText.length);
        decrypted[cipherText.length] = (byte) 0x80;
        break;
      default:
        decrypted = cipherText;
    }

    try {
      return cipher.doFinal(decrypted);
    }
    catch (GeneralSecurityException e) {
      throw new java.lang.Error(e);
    }
  }

  @Override
  public byte[] decrypt(byte[] cipherText) {
    byte[] decrypted;
    init(Cipher.DECRYPT_MODE);
    try {
      decrypted = cipher.doFinal(cipherText);
    }
    catch (GeneralSecurityException e) {
      throw new java.lang.Error(e);
    }

    // Padding is removed only after decryption, and only for the ISO9797_M2 modes. NoPadding modes
    // return the raw blocks.
    switch (algo) {
      case CBC_NO_PAD:
      case ECB_NO_PAD:
        break;
      case CBC_ISO9797_M2:
      case ECB_ISO9797_M2:
        decrypted = removePadding(decrypted);
        break;
    }

    return decrypted;
  }

  @Override
  public byte[] decrypt(byte[] initValue, byte[] cipherText) {
    byte[] decrypted;
    init(Cipher.DECRYPT_MODE, initValue);
    try {
      decrypted = cipher.doFinal(cipherText);
    }
    catch (GeneralSecurityException e) {
      throw new java.lang.Error(e);
    }

    switch (algo) {
      case CBC_NO_PAD:
      case ECB_NO_PAD:
        break;
      case CBC_ISO9797_M2:
      case ECB_ISO9797_M2:
        decrypted = removePadding(decrypted);
        break;
    }

    return decrypted;
  }
}
