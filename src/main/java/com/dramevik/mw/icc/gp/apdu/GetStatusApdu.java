/*
 * Builds a command with INS 0xF2 whose P1, P2 and data field come raw from the caller and are
 * passed through unchecked.
 */
package com.dramevik.mw.icc.gp.apdu;

import com.dramevik.mw.icc.iso7816.apdu.Cls;
import com.dramevik.mw.icc.iso7816.apdu.ClsInsApdu;

public class GetStatusApdu extends ClsInsApdu {
  public static final int INS = 0xF2;

  public int p1;

  public int p2;

  public byte[] commandData;

  public GetStatusApdu(int p1, int p2, byte[] commandData) {
    super(Cls.CLS_80, INS);
    this.p1 = p1;
    this.p2 = p2;
    // The data is copied on entry, so later edits by the caller don't change the command.
    // getCommandData still returns this internal copy.
    this.commandData = commandData.clone();
  }

  public byte[] getCommandData() {
    return this.commandData;
  }

  public Integer getNc() {
    return this.commandData.length;
  }

  public Integer getNe() {
    return 0;
  }

  public int getP1() {
    return this.p1;
  }

  public int getP2() {
    return this.p2;
  }
}
