/*
 * Base for the INSTALL commands (INS 230). It picks class CLS_84 when secure and CLS_80 otherwise,
 * and asks for NE_ALL unless a subclass overrides it.
 */
package com.dramevik.mw.icc.gp.apdu;

import com.dramevik.mw.icc.iso7816.apdu.Cls;
import com.dramevik.mw.icc.iso7816.apdu.ClsInsApdu;
import com.dramevik.mw.icc.iso7816.apdu.CommandApdu;

public abstract class InstallApdu
        extends ClsInsApdu {
  public static final int INS = 230;
  /**
   * Zero-length default for optional fields, shared by the subclasses here.
   */
  public static final byte[] empty = new byte[0];

  public InstallApdu(boolean secure) {
    super(secure ? Cls.CLS_84 : Cls.CLS_80, INS);
  }

  public Integer getNe() {
    return CommandApdu.NE_ALL;
  }
}
