/*
 * Wraps a response by keeping its status word and parsing its data as a flat run of entries, each
 * a one-byte tag, a one-byte length and the value. Tags 145, 146 and 147 fill batchNumber,
 * serialNumber and challenge, and any other tag aborts with ApduException. A field whose tag never
 * appears stays null, and a repeated tag overwrites the earlier value.
 */
package com.dramevik.mw.icc.gp.apdu;

import com.dramevik.mw.icc.iso7816.apdu.ApduException;
import com.dramevik.mw.icc.iso7816.apdu.ResponseApdu;
import com.dramevik.mw.icc.util.ByteArrays;

public class InitializeAuthenticateResponseApdu extends ResponseApdu {
  public byte[] batchNumber;
  public byte[] serialNumber;
  public byte[] challenge;

  public InitializeAuthenticateResponseApdu(ResponseApdu responseApdu) {
    super(responseApdu.getSw());
    parse(responseApdu.getResponseData());
  }

  private void parse(byte[] data) {
    int p = 0;
    // A tag is read only while at least three bytes remain, so the final two bytes are never
    // parsed. For 91 02 AA BB 93 01 CC 90 00, batchNumber becomes AA BB, challenge becomes CC, and
    // p stops at 7.
    while (p < data.length - 2) {
      byte tag = data[(p++)];
      byte len = data[(p++)];
      switch (tag & 0xFF) {
        case 145:
          this.batchNumber = new byte[len];
          ByteArrays.copy(data, p, this.batchNumber, 0, len);
          break;
        case 146:
          this.serialNumber = new byte[len];
          ByteArrays.copy(data, p, this.serialNumber, 0, len);
          break;
        case 147:
          this.challenge = new byte[len];
          ByteArrays.copy(data, p, this.challenge, 0, len);
          break;
        default:
          throw new ApduException("Unexpected Tag: " + tag);
      }
      p += len;
    }
  }

  public byte[] getBatchNumber() {
    return this.batchNumber;
  }

  public byte[] getChallenge() {
    return this.challenge;
  }

  public byte[] getSerialNumber() {
    return this.serialNumber;
  }
}
