/*
 * Builds an INSTALL command with P1 2 that names a package AID and an sdAid. The data field is
 * five length-prefixed items. The hash, parameters and token default to empty and still add a zero
 * length byte each.
 */
package com.dramevik.mw.icc.gp.apdu;

import com.dramevik.mw.icc.iso7816.type.Aid;

public class InstallForLoadApdu extends InstallApdu {
  public Aid packageAid;

  public Aid sdAid;

  public byte[] loadFileHash;

  public byte[] loadParameters;

  public byte[] loadToken;

  public InstallForLoadApdu(Aid packageAid, Aid sdAid) {
    super(false);
    this.packageAid = packageAid;
    this.sdAid = sdAid;
    this.loadFileHash = empty;
    this.loadParameters = empty;
    this.loadToken = empty;
  }

  public byte[] getCommandData() {
    // Example: a 5-byte package AID, an 8-byte sdAid and everything else empty give Nc 18, and the
    // data is 05, the package AID, 08, the sdAid, then 00 00 00.
    byte[] commandData = new byte[getNc().intValue()];
    int offset = 0;
    // getBytes returns the offset just past the written bytes
    commandData[(offset++)] = ((byte) this.packageAid.getLength());
    offset = this.packageAid.getBytes(commandData, offset);
    commandData[(offset++)] = ((byte) this.sdAid.getLength());
    offset = this.sdAid.getBytes(commandData, offset);
    commandData[(offset++)] = ((byte) this.loadFileHash.length);
    System.arraycopy(this.loadFileHash, 0, commandData, offset, this.loadFileHash.length);
    offset += this.loadFileHash.length;
    commandData[(offset++)] = ((byte) this.loadParameters.length);
    System.arraycopy(this.loadParameters, 0, commandData, offset, this.loadParameters.length);
    offset += this.loadParameters.length;
    commandData[(offset++)] = ((byte) this.loadToken.length);
    System.arraycopy(this.loadToken, 0, commandData, offset, this.loadToken.length);
    return commandData;
  }

  public Integer getNc() {
    // This must match getCommandData: one length byte per item, five in all, plus each item's
    // bytes.
    return Integer.valueOf(this.packageAid.getLength() + 1 + 1 + this.sdAid.getLength() + 1 + this.loadFileHash.length + 1 + this.loadParameters.length + 1 + this.loadToken.length);
  }

  public int getP1() {
    return 2;
  }
}
