/*
 * Builds a command with INS 210 (0xD2) whose P1, P2 and data come straight from the caller.
 */
package com.dramevik.mw.icc.gp.apdu;

import com.dramevik.mw.icc.iso7816.apdu.Cls;
import com.dramevik.mw.icc.iso7816.apdu.ClsInsApdu;

public class LoadSecureApdu extends ClsInsApdu {
  /**
   * These are public mutable statics read only in the constructor, so reassigning them changes the
   * class and INS of later instances only.
   */
  public static Cls cls = Cls.CLS_80;
  public static int ins = 210;

  public int p1;

  public int p2;

  public byte[] data;

  public LoadSecureApdu(int p1, int p2, byte[] data) {
    super(cls, ins);
    this.p1 = p1;
    this.p2 = p2;
    // The data is copied, so the caller may reuse its array after construction.
    this.data = data.clone();
  }

  public byte[] getCommandData() {
    return this.data;
  }

  public Integer getNc() {
    return Integer.valueOf(this.data.length);
  }

  public int getP1() {
    return this.p1;
  }

  public int getP2() {
    return this.p2;
  }
}
