/*
 * Builds an INSTALL command with P1 8 for one existing AID. The data starts with two zero length
 * bytes, followed by the AID, the privileges, a zero install parameters length and the install
 * token, with the AID, privileges and token each length-prefixed.
 */
package com.dramevik.mw.icc.gp.apdu;

import com.dramevik.mw.icc.gp.ApplicationPrivileges;
import com.dramevik.mw.icc.iso7816.type.Aid;

public class InstallForMakeSelectableApdu extends InstallApdu {
  public Aid aid;

  /**
   * This must be non-null here, since getNc and getCommandData both read its length
   * unconditionally.
   */
  public ApplicationPrivileges applicationPrivileges;

  public byte[] installToken;

  public InstallForMakeSelectableApdu(Aid aid) {
    super(false);
    this.aid = aid;
    this.applicationPrivileges = new ApplicationPrivileges();
    this.installToken = empty;
  }

  public InstallForMakeSelectableApdu(Aid aid, ApplicationPrivileges applicationPrivileges) {
    super(false);
    this.aid = aid;
    this.applicationPrivileges = applicationPrivileges;
    this.installToken = empty;
  }

  public byte[] getCommandData() {
    byte[] commandData = new byte[getNc().intValue()];
    // Starting at 2 leaves the first two bytes at the zero that a new array holds.
    int offset = 2;
    // getBytes returns the offset just past the written bytes
    commandData[(offset++)] = ((byte) this.aid.getLength());
    offset = this.aid.getBytes(commandData, offset);
    commandData[(offset++)] = ((byte) this.applicationPrivileges.getLength());
    // skip the empty install parameters length byte
    offset = this.applicationPrivileges.getBytes(commandData, offset) + 1;
    commandData[(offset++)] = ((byte) this.installToken.length);
    System.arraycopy(this.installToken, 0, commandData, offset, this.installToken.length);
    return commandData;
  }

  public Integer getNc() {
    // Example: a 7-byte AID, 1-byte privileges and an empty token give 14 bytes: 00 00 07, the
    // AID, 01, the privileges, 00, 00.
    return Integer.valueOf(2 + this.aid.getLength() + 1 + 1 + 1 + this.applicationPrivileges.getLength() + 1 + this.installToken.length);
  }

  public int getP1() {
    return 8;
  }
}
