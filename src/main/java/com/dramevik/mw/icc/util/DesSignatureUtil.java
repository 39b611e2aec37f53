/*
 * Computes an 8-byte MAC by padding the data with 0x80 and zeros, running single-DES CBC from a
 * zero IV over every block but the last, and encrypting the last block with 3DES in CBC mode
 * chained on the previous DES output. sign and verify each reset the state through init, feed the
 * whole padded message to update, and then take the first length bytes of lastBlock. queue,
 * queueLength and lastBlock are state shared between these calls, so one instance cannot run two
 * computations at once.
 */
package com.dramevik.mw.icc.util;

import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class DesSignatureUtil extends SignatureUtil
{
  public static final byte ALG_DES_MAC8_NOPAD = (byte)2;

  public static final byte MODE_SIGN = 1;
  public static final byte MODE_VERIFY = 2;

  public static SecretKeyFactory keyFactory3Des;
  public static SecretKeyFactory keyFactoryDes;
  public SecretKey key3Des;
  public SecretKey keyDes;
  public Cipher cbc3des;
  public Cipher cbcdes;

  public short length;
  public byte algorithm;
  public int queueLength;
  public byte[] lastBlock;
  public byte[] queue;

  static {
    try {
      keyFactory3Des = SecretKeyFactory.getInstance("DESede");
      keyFactoryDes = SecretKeyFactory.getInstance("DES");
    }
    catch (GeneralSecurityException e) {
      throw new java.lang.Error(e);
    }
  }

  public DesSignatureUtil(byte[] keyBytes) {
    try {
      cbc3des = Cipher.getInstance("DESede/CBC/NoPadding");
      cbcdes = Cipher.getInstance("DES/CBC/NoPadding");
    }
    catch (GeneralSecurityException e) {
      throw new java.lang.Error(e);
    }
    try {
      this.key3Des = keyFactory3Des.generateSecret (new DESedeKeySpec(DesKeys.norm24(keyBytes)));
      // DESKeySpec reads only the first 8 bytes of keyBytes, so the single-DES key is K1 as given,
      // without the parity adjustment applied to the 3DES key.
      this.keyDes = keyFactoryDes.generateSecret (new DESKeySpec(keyBytes));
    }
    catch (GeneralSecurityException e) {
      throw new java.lang.Error(e);
    }
    length = 8;
  }

  /**
   * Padded input is always a whole number of blocks, so any bytes left in queue mean data was
   * passed to update directly and never completed a block.
   */
  private void close() {
    if (queueLength > 0)
      throw new RuntimeException("ILLEGAL_USE");
    queueLength = 0;
  }

  private byte[] padData(byte[] srcData) {
    byte[] paddedData = new byte[srcData.length + (8 - srcData.length % 8)];
    System.arraycopy(srcData, 0, paddedData, 0, srcData.length);
    paddedData[srcData.length] = (byte) 0x80;
    return paddedData;
  }

  public byte getAlgorithm() {
    return algorithm;
  }

  public short getLength() {
    return length;
  }

  @Override
  public void init(byte bMode) {
    try {
      cbcdes.init(Cipher.ENCRYPT_MODE, keyDes, new IvParameterSpec(new byte[8]));
    }
    catch (GeneralSecurityException e) {
      throw new java.lang.Error(e);
    }
    queue = new byte[8];
    queueLength = 0;
    lastBlock = null;
  }

  public void init3DesKey(byte[] initialValue) {
    try {
      cbc3des.init(Cipher.ENCRYPT_MODE, key3Des, new IvParameterSpec(initialValue));
    }
    catch (InvalidKeyException e) {
      e.printStackTrace();
    }
    catch (InvalidAlgorithmParameterException e) {
      e.printStackTrace();
    }
  }

  @Override
  public byte[] sign(byte[] cipherText) {
    init(MODE_SIGN);
    byte[] paddedData = padData(cipherText);
    update(paddedData, 0, paddedData.length);
    close();
    if (lastBlock == null)
      throw new RuntimeException("ILLEGAL_USE");
    byte[] res = new byte[length];
    System.arraycopy(lastBlock, 0, res, 0, length);
    return res;
  }

  public void update(byte[] inBuff, int inOffset, int len) {
    if (queue == null) throw new RuntimeException("INVALID_INIT");
    // The block for which len is exactly 8 is the last one of this call, and it alone goes through
    // 3DES. A 5-byte message pads to one block, so only 3DES runs, from a zero IV. A 13-byte
    // message pads to 16 bytes: DES runs on the first block and 3DES on the second, chained on the
    // DES result.
    while (len >= 8) {
      if (len == 8) {
        // The final block is encrypted with 3DES, chained on the single-DES result (zero IV if none)
        init3DesKey(lastBlock == null ? new byte[8] : lastBlock);
        lastBlock = cbc3des.update(inBuff, inOffset, 8);
      }
      else {
        lastBlock = cbcdes.update(inBuff, inOffset, 8);
      }
      inOffset += 8;
      len -= 8;
    }
    // A trailing partial block is stored in queue, which holds 8 bytes. It is never encrypted, and
    // close rejects it.
    if (len > 0) {
      System.arraycopy(inBuff, inOffset, queue, queueLength, len);
      queueLength += len;
    }
  }

  @Override
  public boolean verify(byte[] cipherText, byte[] signature) {
    init(MODE_VERIFY);
    // A signature of the wrong length is rejected before any cipher work happens, so verify
    // returns false without computing a MAC.
    if (signature.length != length)
      return false;
    byte[] paddedData = padData(cipherText);
    update(paddedData, 0, paddedData.length);
    close();
    if (lastBlock == null)
      throw new RuntimeException("ILLEGAL_USE");
    byte[] resBuff = new byte[length];
    System.arraycopy(lastBlock, 0, resBuff, 0, length);
    lastBlock = null;
    return Arrays.equals(resBuff, signature);
  }
}
