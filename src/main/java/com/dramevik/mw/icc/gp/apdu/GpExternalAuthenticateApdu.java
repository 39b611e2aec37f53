/*
 * Builds a command with INS 0x82 that carries the host cryptogram as its data and the security
 * level's value as P1.
 */
package com.dramevik.mw.icc.gp.apdu;

import com.dramevik.mw.icc.gp.SecurityLevel;
import com.dramevik.mw.icc.iso7816.apdu.Cls;
import com.dramevik.mw.icc.iso7816.apdu.ClsInsApdu;

public class GpExternalAuthenticateApdu extends ClsInsApdu {
  public static final int INS = 0x82;

  public SecurityLevel securityLevel;

  public byte[] hostCryptogram;

  public GpExternalAuthenticateApdu(SecurityLevel securityLevel, byte[] hostCryptogram) {
    super(Cls.CLS_80, INS);

    this.securityLevel = securityLevel;
    this.hostCryptogram = hostCryptogram.clone();
  }

  public byte[] getCommandData() {
    return this.hostCryptogram;
  }

  public Integer getNc() {
    // Nc is fixed at 8 whatever the cryptogram's length, so callers must pass an 8-byte cryptogram
    // for Nc and the data to agree.
    return 8;
  }

  public int getP1() {
    return this.securityLevel.level;
  }
}
