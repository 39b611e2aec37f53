/*
 * Base for commands that modify a record. P1 is the record number, the data is stored as a copy,
 * and Nc is its length. P2 holds the record usage bits, with an optional SFI shifted into its
 * upper five bits.
 */
package com.dramevik.mw.icc.iso7816.apdu;

import com.dramevik.mw.icc.iso7816.type.Sfi;

abstract public class ModifyRecordApdu extends ClsInsApdu {
  public ModifyRecordApdu(Cls cla, int ins,
      RecordInfoUsage recordUsage, int recordNumber, byte[] data) {
    super(cla, ins);

    this.recordUsage = recordUsage;
    record = recordNumber;
    this.data = data.clone();
  }

  public ModifyRecordApdu(Cls cla, int ins, Sfi sfi,
      RecordInfoUsage recordUsage, int recordNumber, byte[] data) {
    super(cla, ins);

    this.sfi = sfi;

    this.recordUsage = recordUsage;
    record = recordNumber;
    this.data = data.clone();
  }

  @Override
  public byte[] getCommandData() {
    return data;
  }

  @Override
  public Integer getNc() {
    return data.length;
  }

  @Override
  public int getP1() {
    return record;
  }

  @Override
  public int getP2() {
    if (sfi != null) {
      // The SFI sits above the three usage bits. For example, SFI 3 with usage bits 4 gives (3 <<
      // 3) + 4 = 28. Without an SFI, P2 is just the usage bits.
      return (sfi.getValue() << 3) + recordUsage.bits;
    }

    return recordUsage.bits;
  }

  public int record;
  public byte[] data;
  public Sfi sfi;
  public RecordInfoUsage recordUsage;
}
