/*
 * Builds GENERAL AUTHENTICATE commands (instruction 0x86) that carry a copy of the caller's data.
 * The constructors differ in what they pass to SecurityApdu (class byte, algorithm reference,
 * reference data qualifier) and in how they set Ne. Only the first constructor requests NE_ALL.
 * Two take Ne from the caller, and the rest leave it null.
 */
package com.dramevik.mw.icc.iso7816.apdu;

public class GeneralAuthenticateApdu extends SecurityApdu {
  public GeneralAuthenticateApdu(int algorithmRef,
      ReferenceDataQualifier refDataQualifier, byte[] data) {
    super(Cls.CLS_00, INS, algorithmRef, refDataQualifier);

    // The data is checked before it is cloned. The copy keeps later changes to the caller's array
    // out of the command.
    CommandApdu.checkCommandData(data);
    this.data = data.clone();
    ne = CommandApdu.NE_ALL;
  }

  public GeneralAuthenticateApdu(Cls cls, byte[] data) {
    super(cls, INS);

    CommandApdu.checkCommandData(data);
    this.data = data.clone();
  }

  public GeneralAuthenticateApdu(ReferenceDataQualifier refDataQualifier,
      byte[] data) {
    super(Cls.CLS_00, INS, refDataQualifier);

    CommandApdu.checkCommandData(data);
    this.data = data.clone();
  }

  public GeneralAuthenticateApdu(byte[] data) {
    super(Cls.CLS_00, INS);

    CommandApdu.checkCommandData(data);
    this.data = data.clone();
  }

  public GeneralAuthenticateApdu(Cls cls, byte[] data, int ne) {
    super(cls, INS);

    CommandApdu.checkCommandData(data);
    this.data = data.clone();
    this.ne = ne;
  }

  public GeneralAuthenticateApdu(Cls cls, int algorithmRef,
      ReferenceDataQualifier refDataQualifier, byte[] data,
      Integer ne) {
    super(cls, INS, algorithmRef, refDataQualifier);

    CommandApdu.checkCommandData(data);
    this.data = data.clone();
    this.ne = ne;
  }

  @Override
  public byte[] getCommandData() {
    return data;
  }

  @Override
  public Integer getNc() {
    return data != null ? data.length : null;
  }

  @Override
  public Integer getNe() {
    return ne;
  }

  public byte[] data;
  /**
   * Ne is an Integer so it can stay null. The (Cls, data), (qualifier, data) and (data)
   * constructors never set it.
   */
  public Integer ne;

  static public final int INS = 0x86;
}
