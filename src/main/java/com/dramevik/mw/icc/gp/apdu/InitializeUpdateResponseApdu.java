/*
 * Splits a response's data at fixed offsets: 10 bytes of diversification data, a key version byte,
 * an scp byte, an 8-byte card challenge and an 8-byte card cryptogram.
 */
package com.dramevik.mw.icc.gp.apdu;

import com.dramevik.mw.icc.iso7816.apdu.ResponseApdu;

import java.util.Arrays;

public class InitializeUpdateResponseApdu extends ResponseApdu {
  public byte[] diversificationData;
  public int kvn;
  public int scp;
  public byte[] cardChallenge;
  public byte[] cardCryptogram;

  public InitializeUpdateResponseApdu(ResponseApdu responseApdu) {
    this(responseApdu.getResponseData(), responseApdu.getSw());
  }

  public InitializeUpdateResponseApdu(byte[] responseData, int sw) {
    super(sw);
    // Fewer than 20 data bytes throws ArrayIndexOutOfBoundsException. With 20 to 27 bytes,
    // copyOfRange fills the cryptogram's tail with zeros, and bytes past 28 are ignored.
    this.diversificationData = Arrays.copyOfRange(responseData, 0, 10);
    // Masking with 0xFF keeps the value in 0 to 255 instead of a negative byte.
    this.kvn = (responseData[10] & 0xFF);
    this.scp = (responseData[11] & 0xFF);
    this.cardChallenge = Arrays.copyOfRange(responseData, 12, 20);
    this.cardCryptogram = Arrays.copyOfRange(responseData, 20, 28);
  }

  public byte[] getCardChallenge() {
    return this.cardChallenge;
  }

  public byte[] getCardCryptogram() {
    return this.cardCryptogram;
  }

  public int getCardKvn() {
    return this.kvn;
  }

  public int getCardScp() {
    return this.scp;
  }

  public byte[] getDiversificationData() {
    // Unlike the other getters, this returns a fresh copy, so callers can't alter the stored
    // bytes.
    byte[] r = new byte[10];
    System.arraycopy(this.diversificationData, 0, r, 0, 10);
    return r;
  }
}
