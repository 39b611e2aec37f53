/*
 * Builds INTERNAL AUTHENTICATE commands (instruction 0x88). The challenge is the command data, and
 * the expected response length is Ne. The challenge array is stored as passed, not copied, so
 * later changes to the caller's array change the command data.
 */
package com.dramevik.mw.icc.iso7816.apdu;

public class InternalAuthenticateApdu extends SecurityApdu {
  public InternalAuthenticateApdu(Cls cls,
      ReferenceDataQualifier refDataQualifier, byte[] challenge,
      int responseLength) {
    super(cls, INS, refDataQualifier);

    this.challenge = challenge;
    ne = responseLength;
  }

  public InternalAuthenticateApdu(Cls cls, byte[] challenge,
      int responseLength) {
    super(cls, INS);

    this.challenge = challenge;
    ne = responseLength;
  }

  public InternalAuthenticateApdu(Cls cls, byte[] challenge) {
    super(cls, INS);

    this.challenge = challenge;
    ne = CommandApdu.NE_ALL;
  }

  public InternalAuthenticateApdu(Cls cls, int algRef,
      ReferenceDataQualifier refDataQualifier, byte[] challenge,
      int ne) {
    super(cls, INS, algRef, refDataQualifier);

    this.challenge = challenge;
    this.ne = ne;
  }

  /**
   * Leaves challenge null and ne 0. getNc reads challenge.length, so challenge must be set before
   * it is called.
   */
  public InternalAuthenticateApdu() {
    super(Cls.CLS_00, INS);
  }

  public static InternalAuthenticateApdu fromApdu(CommandApdu apdu) {
    if ((apdu instanceof InternalAuthenticateApdu))
      return (InternalAuthenticateApdu) apdu;
    if (apdu.getIns() != INS)
      return null;

    ReferenceDataQualifier qualifier;

    Cls cls = apdu.getCls();
    int p1 = apdu.getP1();

    // A P2 above 127 has its top bit set. That case gives a qualifier flagged true with the low
    // seven bits, so 0x81 becomes (true, 1). Smaller values keep all bits, so 0x05 becomes (false,
    // 5).
    int p2 = apdu.getP2();
    if (p2 > 127) {
      qualifier = new ReferenceDataQualifier(true, p2 & 0x7f);
    } else {
      qualifier = new ReferenceDataQualifier(false, p2);
    }

    // P1 becomes the algorithm reference. The other command's data array is passed on without
    // copying.
    return new InternalAuthenticateApdu(cls, p1, qualifier,
        apdu.getCommandData(), apdu.getNe());
  }

  @Override
  public byte[] getCommandData() {
    return challenge;
  }

  @Override
  public Integer getNc() {
    return challenge.length;
  }

  @Override
  public Integer getNe() {
    return ne;
  }

  public byte[] challenge;
  public int ne;

  static public final int INS = 0x88;
}
