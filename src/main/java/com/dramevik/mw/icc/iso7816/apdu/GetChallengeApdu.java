/*
 * Builds GET CHALLENGE commands (instruction 0x84), which send no data, only an expected length.
 * The no-argument constructor requests NE_ALL. The constructors that take a class byte check Ne
 * with checkNe.
 */
package com.dramevik.mw.icc.iso7816.apdu;

public class GetChallengeApdu extends SecurityApdu {
  public GetChallengeApdu() {
    super(Cls.CLS_00, INS);
    ne = CommandApdu.NE_ALL;
  }

  public GetChallengeApdu(Cls cls, int algorithmRef, int ne) {
    super(cls, INS, algorithmRef);

    checkNe(ne);
    this.ne = ne;
  }

  public GetChallengeApdu(Cls cls, int ne) {
    super(cls, INS);

    checkNe(ne);
    this.ne = ne;
  }

  public GetChallengeApdu(int ne) {
    super(Cls.CLS_00, INS);
    this.ne = ne;
  }

  /**
   * Returns the same object when it is already this type, and null when the instruction differs.
   * Otherwise it builds a new command from the class byte, P1 as the algorithm reference, and Ne.
   */
  public static GetChallengeApdu fromApdu(CommandApdu apdu) {
    if ((apdu instanceof GetChallengeApdu))
      return (GetChallengeApdu) apdu;
    if (apdu.getIns() != INS)
      return null;

    return new GetChallengeApdu(apdu.getCls(), apdu.getP1(),
        apdu.getNe());
  }

  @Override
  public Integer getNe() {
    return ne;
  }

  public int ne;

  static public final int INS = 0x84;
}
