/*
 * Builds a command with INS 0x50 that carries the key version number in P1, the key identifier in
 * P2 and an 8-byte host challenge as data, and expects a fixed 28-byte response.
 */
package com.dramevik.mw.icc.gp.apdu;

import com.dramevik.mw.icc.iso7816.apdu.Cls;
import com.dramevik.mw.icc.iso7816.apdu.ClsInsApdu;
import com.dramevik.mw.icc.iso7816.apdu.CommandApdu;

public class InitializeUpdateApdu extends ClsInsApdu {
  public static final int INS = 0x50;
  /**
   * 28 matches the bytes InitializeUpdateResponseApdu reads, offsets 0 through 27.
   */
  public static final int NE = 28;

  public int kvn;

  public int kid;

  public byte[] hostChallenge;

  public InitializeUpdateApdu(int keyVersionNumber, int keyIdentifier, byte[] hostChallenge) {
    super(Cls.CLS_80, INS);

    // Both values are checked against 0 to 255 and the challenge length against 8, all before any
    // field is set.
    CommandApdu.checkRange(keyVersionNumber, 0, 255, "kvn");
    CommandApdu.checkRange(keyIdentifier, 0, 255, "kid");
    CommandApdu.checkDataLength(hostChallenge, 8, "host challenge");

    this.kvn = keyVersionNumber;
    this.kid = keyIdentifier;
    // The array is stored without copying, unlike other commands here, so the caller must not
    // change it afterwards.
    this.hostChallenge = hostChallenge;
  }

  public byte[] getCommandData() {
    return this.hostChallenge;
  }

  public Integer getNc() {
    return Integer.valueOf(this.hostChallenge.length);
  }

  public Integer getNe() {
    return Integer.valueOf(NE);
  }

  public int getP1() {
    return this.kvn;
  }

  public int getP2() {
    return this.kid;
  }
}
