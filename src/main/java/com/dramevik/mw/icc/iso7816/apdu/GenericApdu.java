/*
 * Holds any P1, P2, command data and Ne for a given class and instruction, and returns them
 * unchanged. The data is copied, and null data stays null.
 */
package com.dramevik.mw.icc.iso7816.apdu;

public class GenericApdu extends ClsInsApdu {
  public GenericApdu(Cls cls, int ins, int p1, int p2, byte[] cdata, int ne) {
    super(cls, ins);

    this.p1 = p1;
    this.p2 = p2;
    this.cdata = cdata != null ? cdata.clone() : null;
    this.ne = ne;
  }

  public GenericApdu(Cls cls, int ins, int p1, int p2, int ne) {
    this(cls, ins, p1, p2, null, ne);
  }

  @Override
  public byte[] getCommandData() {
    return cdata;
  }

  @Override
  public Integer getNc() {
    // Returns 0 rather than null when there is no data. The other command classes in this package
    // return null in that case.
    return cdata != null ? cdata.length : 0;
  }

  @Override
  public Integer getNe() {
    return ne;
  }

  @Override
  public int getP1() {
    return p1;
  }

  @Override
  public int getP2() {
    return p2;
  }

  public int p1;
  public int p2;
  public byte[] cdata;
  public int ne;
}
