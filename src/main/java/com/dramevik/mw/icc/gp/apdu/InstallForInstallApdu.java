/*
 * Builds an INSTALL command for a new applet instance. Its data field is a sequence of
 * length-prefixed items: package AID, applet AID, instance AID, optional privileges, install
 * parameters and install token. getNc computes the same size that getCommandData fills, so the two
 * must change together. The constructors differ only in which fields take defaults (new
 * privileges, defaultInstallParameters, empty token), and makeSelectable picks P1.
 */
package com.dramevik.mw.icc.gp.apdu;

import com.dramevik.mw.icc.gp.ApplicationPrivileges;
import com.dramevik.mw.icc.iso7816.type.Aid;

public class InstallForInstallApdu extends InstallApdu {
  /**
   * Two bytes, 201 then 0, used as the install parameters value when none are given. They are sent
   * after their own length byte of 2.
   */
  public static final byte[] defaultInstallParameters = new byte[]{
          (byte) 201,
          0
  };

  public Aid packageAid;

  public Aid appletAid;

  public Aid instanceAid;

  /**
   * This stays false in the constructors that don't take it, which gives P1 4.
   */
  public boolean makeSelectable;

  /**
   * This is null only when passed in or set directly. Then the whole item, length byte included,
   * is left out instead of being sent as a zero length.
   */
  public ApplicationPrivileges applicationPrivileges;

  public byte[] installParameters;

  public byte[] installToken;

  public InstallForInstallApdu(Aid packageAid, Aid appletAid, Aid instanceAid) {
    super(false);
    this.packageAid = packageAid;
    this.appletAid = appletAid;
    this.instanceAid = instanceAid;
    this.applicationPrivileges = new ApplicationPrivileges();
    this.installParameters = defaultInstallParameters;
    this.installToken = empty;
  }

  public InstallForInstallApdu(Aid packageAid, Aid appletAid, Aid instanceAid,
                               boolean makeSelectable) {
    super(false);

    this.packageAid = packageAid;
    this.appletAid = appletAid;
    this.instanceAid = instanceAid;
    this.makeSelectable = makeSelectable;
    this.applicationPrivileges = new ApplicationPrivileges();
    this.installParameters = defaultInstallParameters;
    this.installToken = empty;
  }

  public InstallForInstallApdu(Aid packageAid, Aid appletAid, Aid instanceAid,
                               ApplicationPrivileges applicationPrivileges) {
    super(false);

    this.packageAid = packageAid;
    this.appletAid = appletAid;
    this.instanceAid = instanceAid;
    this.applicationPrivileges = applicationPrivileges;
    this.installParameters = defaultInstallParameters;
    this.installToken = empty;
  }

  public InstallForInstallApdu(Aid packageAid, Aid appletAid, Aid instanceAid,
                               ApplicationPrivileges applicationPrivileges, boolean makeSelectable) {
    super(false);
    this.packageAid = packageAid;
    this.appletAid = appletAid;
    this.instanceAid = instanceAid;
    this.makeSelectable = makeSelectable;
    this.applicationPrivileges = applicationPrivileges;
    this.installParameters = defaultInstallParameters;
    this.installToken = empty;
  }

  public InstallForInstallApdu(Aid packageAid, Aid appletAid, Aid instanceAid,
                               ApplicationPrivileges applicationPrivileges, boolean makeSelectable, byte[] installParameters) {
    super(false);
    this.packageAid = packageAid;
    this.appletAid = appletAid;
    this.instanceAid = instanceAid;
    this.makeSelectable = makeSelectable;
    this.applicationPrivileges = applicationPrivileges;
    this.installParameters = installParameters;
    this.installToken = empty;
  }

  public byte[] getCommandData() {
    // The array is sized by getNc first, so every write below must stay in step with that count or
    // it overruns or leaves trailing zeros.
    byte[] commandData = new byte[getNc().intValue()];
    int offset = 0;
    // getBytes returns the offset just past the written bytes
    commandData[(offset++)] = ((byte) this.packageAid.getLength());
    offset = this.packageAid.getBytes(commandData, offset);
    commandData[(offset++)] = ((byte) this.appletAid.getLength());
    offset = this.appletAid.getBytes(commandData, offset);
    commandData[(offset++)] = ((byte) this.instanceAid.getLength());
    offset = this.instanceAid.getBytes(commandData, offset);
    // A null privileges object drops this item entirely, which getNc mirrors with its zero term.
    if (this.applicationPrivileges != null) {
      commandData[(offset++)] = ((byte) this.applicationPrivileges.getLength());
      offset = this.applicationPrivileges.getBytes(commandData, offset);
    }
    commandData[(offset++)] = ((byte) this.installParameters.length);
    System.arraycopy(this.installParameters, 0, commandData, offset, this.installParameters.length);
    offset += this.installParameters.length;
    commandData[(offset++)] = ((byte) this.installToken.length);
    // The token is the last item, so offset isn't advanced after it.
    System.arraycopy(this.installToken, 0, commandData, offset, this.installToken.length);
    return commandData;
  }

  public Integer getNc() {
    // The final 1 here is the install parameters length byte. Example: a 5-byte package, 6-byte
    // applet, 7-byte instance, privileges of length 1, default parameters and empty token give 22
    // here, then 2, 2 and 1, which is 27.
    int nc = this.packageAid.getLength() + 1 + 1 + this.appletAid.getLength() + 1 + this.instanceAid.getLength() + 1;
    nc += (this.applicationPrivileges == null ? 0 : 1 + this.applicationPrivileges.getLength());
    nc += this.installParameters.length;
    nc += 1 + this.installToken.length;
    return Integer.valueOf(nc);
  }

  public int getP1() {
    // 12 adds the 8 that InstallForMakeSelectableApdu sends alone to the plain install value 4.
    return this.makeSelectable ? 12 : 4;
  }
}
