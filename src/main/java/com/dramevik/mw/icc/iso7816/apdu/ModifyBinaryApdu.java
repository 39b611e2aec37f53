/*
 * Base for commands that write binary data. The offset and optional SFI go to BinaryOpApdu, and
 * the data is stored as a copy. Nc is the data length.
 */
package com.dramevik.mw.icc.iso7816.apdu;

import com.dramevik.mw.icc.iso7816.type.Sfi;

abstract public class ModifyBinaryApdu extends BinaryOpApdu {
  public ModifyBinaryApdu (Cls cla, int ins, int offset,
      byte[] data) {
    super(cla, ins, offset);

    this.data = data.clone();
  }

  public ModifyBinaryApdu (Cls cla, int ins, Sfi sfi,
      int offset, byte[] data) {
    super(cla, ins, sfi, offset);

    this.data = data.clone();
  }

  /**
   * Leaves data null. getNc reads data.length, so data must be set before it is called.
   */
  public ModifyBinaryApdu (Cls cla, int ins, Sfi sfi,
      int offset) {
    super(cla, ins, sfi, offset);
  }

  @Override
  public byte[] getCommandData() {
    return data;
  }

  @Override
  public Integer getNc() {
    return data.length;
  }

  public byte[] data;
}
