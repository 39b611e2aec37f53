/*
 * Builds file-management command APDUs; subclasses supply the instruction byte. The constructor
 * checks the command data against the reference control, then keeps its own copy of it. P1 is the
 * reference control bits, and P2 ORs the response-format bits with the selection-option bits. The
 * static enum decoders turn raw P1 and P2 values back into these settings.
 */
package com.dramevik.mw.icc.iso7816.apdu;

abstract public class FileManagementApdu extends ClsInsApdu {
  public FileManagementApdu(Cls cla, int ins,
      ReferenceControl referenceControl, SelectionOption selectionOption,
      ResponseFormat responseFormat, byte[] data) {
    super(cla, ins);

    // Each reference control has its own data rule. For the FID kinds, data may be absent or
    // empty, otherwise it must be two bytes. The parent-DF kind takes no data at all. A DF name
    // goes through the general command-data check. Any other constant passes without a check.
    switch(referenceControl) {
      case FID:
      case FID_DF:
      case FID_EF:
        if (data != null && data.length != 0)
          CommandApdu.checkDataLength(data, 2, "data");
        break;

      case FID_PARENT_DF:
        if (data != null && data.length != 0)
          throw new RuntimeException("data");
        break;

      case DFNAME:
        CommandApdu.checkCommandData(data);
        break;

      case PATH_FROM_MF:
      case PATH_FROM_DF:
        // Path data must have an even length, so four bytes pass and three throw. Empty or null
        // data is not checked.
        if (data != null && data.length != 0
            && data.length % 2 == 1)
          throw new RuntimeException("data");
        break;

      default:
        break;
    }

    this.referenceControl = referenceControl;
    this.selectionOption = selectionOption;
    this.responseFormat = responseFormat;

    // When data is null it stays null, so getNc returns null and the command carries no data.
    if (data != null) {
      this.data = data.clone();
    }
  }

  /**
   * Packs the low 16 bits high byte first. For example, 0x3F00 gives {0x3F, 0x00}, and any bits
   * above 16 are dropped.
   */
  static public byte[] fileIdToBytes(int fileId) {
    return new byte[] {
      (byte) (fileId >> 8),
      (byte) fileId
    };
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
    // Returns 0 for every response format except NONE. For NONE it returns null.
    return responseFormat != ResponseFormat.NONE ? 0 : null;
  }

  @Override
  public int getP1() {
    return referenceControl.bits;
  }

  @Override
  public int getP2() {
    // For example, FCP_TEMPLATE (4) with NEXT (2) gives P2 0x06.
    return responseFormat.bits | selectionOption.bits;
  }

  public enum SelectionOption {
    FIRST(0), LAST(1), NEXT(2), PREVIOUS(3);

    static public SelectionOption fromP2(int p2) {
      // Uses the low two bits as an ordinal. This works because the constants are declared in
      // order with bits 0 to 3.
      return values()[p2 & 0x03];
    }

    private SelectionOption(int bits) {
      this.bits = bits;
    }

    public int bits;
  }

  public enum ResponseFormat {
    FCI(0), FCP_TEMPLATE(4), FMD_TEMPLATE(8), NONE(12);

    static public ResponseFormat fromP2(int p2) {
      // Shifts bits 2 and 3 down to an ordinal. For example, p2 0x0C gives 3, which is NONE. This
      // depends on the declaration order matching bits divided by 4.
      return values()[((p2 & 0x0C) >> 2)];
    }

    private ResponseFormat(int bits) {
      this.bits = bits;
    }

    public int bits;
  }

  public enum ReferenceControl {
    FID(0x00), FID_DF(0x01), FID_EF(0x02), FID_PARENT_DF(0x03),
    DFNAME(0x04), PATH_FROM_MF(0x08), PATH_FROM_DF(0x09);

    static public ReferenceControl fromP1(int p1) {
      // The first five constants have bits equal to their position, so P1 values 0 to 4 index
      // values() directly. Values 8 and 9 are mapped by hand, and anything else gives null.
      if (p1 <= 4)
        return values()[p1];
      if (p1 == 0x08)
        return PATH_FROM_MF;
      if (p1 == 0x09)
        return PATH_FROM_DF;
      return null;
    }

    private ReferenceControl(int bits) {
      this.bits = bits;
    }

    public int bits;
  }

  public ReferenceControl referenceControl;
  public SelectionOption selectionOption;
  public ResponseFormat responseFormat;
  public byte[] data;
}
