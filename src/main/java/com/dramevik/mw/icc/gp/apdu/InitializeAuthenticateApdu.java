/*
 * Builds a class-00 command with INS 250 (0xFA) and no data, whose expected response length can be
 * set.
 */
package com.dramevik.mw.icc.gp.apdu;

import com.dramevik.mw.icc.iso7816.apdu.Cls;
import com.dramevik.mw.icc.iso7816.apdu.ClsInsApdu;
import com.dramevik.mw.icc.iso7816.apdu.CommandApdu;

public class InitializeAuthenticateApdu extends ClsInsApdu {
  public static int INS = 250;
  public int ne;

  public InitializeAuthenticateApdu() {
    super(Cls.CLS_00, INS);
  }

  public InitializeAuthenticateApdu(int ne) {
    this();
    this.ne = ne;
  }

  public Integer getNe() {
    // Zero, which the no-argument constructor leaves, or any negative value means NE_ALL, while a
    // value of 20 stays 20.
    return this.ne <= 0 ? CommandApdu.NE_ALL.intValue() : this.ne;
  }
}
