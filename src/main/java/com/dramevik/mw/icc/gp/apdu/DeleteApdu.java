/*
 * Builds a command (class CLS_80, INS 0xE4) that names one AID to delete. The data field is a
 * single tag, length and value entry holding the AID, and the two boolean flags map directly onto
 * P1 and P2.
 */
package com.dramevik.mw.icc.gp.apdu;

import com.dramevik.mw.icc.iso7816.apdu.Cls;
import com.dramevik.mw.icc.iso7816.apdu.ClsInsApdu;
import com.dramevik.mw.icc.iso7816.apdu.CommandApdu;
import com.dramevik.mw.icc.iso7816.type.Aid;

public class DeleteApdu extends ClsInsApdu {
  public static final int INS = 0xE4;
  public boolean lastOrOnly;
  public boolean objectAndRelated;
  public Aid aid;

  public DeleteApdu(Aid target) {
    super(Cls.CLS_80, INS);
    this.aid = target;
    this.lastOrOnly = true;
    this.objectAndRelated = false;
  }

  public DeleteApdu(Aid target, boolean objectAndRelated) {
    super(Cls.CLS_80, INS);
    this.aid = target;
    this.lastOrOnly = true;
    this.objectAndRelated = objectAndRelated;
  }

  public DeleteApdu(Aid target, boolean lastOrOnly, boolean objectAndRelated) {
    super(Cls.CLS_80, INS);
    this.aid = target;
    this.lastOrOnly = lastOrOnly;
    this.objectAndRelated = objectAndRelated;
  }

  public byte[] getCommandData() {
    // The data is 79 (0x4F), then the AID length, then the AID. A 7-byte AID gives 9 bytes, which
    // matches getNc.
    int l = this.aid.getLength();
    byte[] commandData = new byte[l + 2];
    commandData[0] = 79;
    commandData[1] = ((byte) l);
    this.aid.getBytes(commandData, 2);
    return commandData;
  }

  public Integer getNc() {
    return this.aid.getLength() + 2;
  }

  public Integer getNe() {
    return CommandApdu.NE_ALL;
  }

  public int getP1() {
    // A true lastOrOnly gives 0, and false sets the top bit, 128.
    return this.lastOrOnly ? 0 : 128;
  }

  public int getP2() {
    // A true objectAndRelated gives 128, otherwise 0. DeletePackageAndInstancesApdu relies on
    // this.
    return this.objectAndRelated ? 128 : 0;
  }
}
