/*
 * Builds GET RESPONSE commands (instruction 0xC0) that carry only Ne. The class-byte constructor
 * checks Ne with checkNe, while the other stores it as given under CLS_00.
 */
package com.dramevik.mw.icc.iso7816.apdu;

public class GetResponseApdu extends ClsInsApdu {
  public GetResponseApdu(int ne) {
    super(Cls.CLS_00, INS);
    this.ne = ne;
  }

  public GetResponseApdu(Cls cls, int ne) {
    super(cls, INS);

    checkNe(ne);
    this.ne = ne;
  }

  @Override
  public Integer getNe() {
    return ne;
  }

  public int ne;

  static public final int INS = 0xC0;
}
