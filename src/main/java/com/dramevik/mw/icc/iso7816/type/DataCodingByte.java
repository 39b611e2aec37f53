/*
 * Models one data coding byte as separate fields: the top bit flags TLV support, the next two bits
 * pick a write mode, bit 4 selects the first-BER-tag-byte meaning, and the low four bits hold the
 * unit size. The int constructor splits a byte into these fields and getValue ORs them back
 * together, so the two round-trip. The other constructors set the fields directly, defaulting to
 * write-once, INVALID and byte units.
 */
package com.dramevik.mw.icc.iso7816.type;

public class DataCodingByte {
  public static final int UNIT_BITS = 0b1111;
  public static final int UNIT_BYTE = 0b0001;
  public static final int UNIT_16BITS = 0b0010;
  public static final int UNIT_32BITS = 0b0011;
  public static final int TLV_BIT = 0b1000_0000;
  public static final int WRITE_MODE_BITS = 0b0110_0000;
  public static final int BER_FF_BIT = 0b0001_0000;

  public static enum FirstBerTagByteFf {
    INVALID(0b0000_0000), LONG_PRIVATE_CONSTRUCTED(0b0001_0000);
    public int bits;

    FirstBerTagByteFf(int bits) {
      this.bits = bits;
    }
  }

  public static enum WriteMode {

    ONCE(0b0000_0000), PROPRIETARY(0b0010_0000), OR(0b0100_0000), AND(0b0110_0000);
    public int bits;

    WriteMode(int bits) {
      this.bits = bits;
    }
  }

  public static final DataCodingByte WRITE_ONCE = new DataCodingByte(WriteMode.ONCE);
  public static final DataCodingByte WRITE_OR = new DataCodingByte(WriteMode.OR);
  public static final DataCodingByte WRITE_AND = new DataCodingByte(WriteMode.AND);

  /**
   * Example: 0xB1 (1011_0001) gives TLV true; 0xB1 & 0x60 = 0x20 gives PROPRIETARY; bit 4 is set,
   * giving LONG_PRIVATE_CONSTRUCTED; and the unit size is 1. getValue then rebuilds 0x20 | 0x80 |
   * 0x10 | 1 = 0xB1.
   */
  public DataCodingByte(int value) {
    if (value < 0 || value > 255) {
      throw new RuntimeException("range");
    }
    // The field is only ever set to true here; a clear bit leaves it at its default false.
    if ((value & TLV_BIT) != 0) {
      this.tlvStructureSupported = true;
    }

    // The two-bit mask allows just four values and each has a case, so writeMode is always
    // assigned.
    switch (value & WRITE_MODE_BITS) {
      case 0b0000_0000:
        this.writeMode = WriteMode.ONCE;
        break;
      case 0b0010_0000:
        this.writeMode = WriteMode.PROPRIETARY;
        break;
      case 0b0100_0000:
        this.writeMode = WriteMode.OR;
        break;
      case 0b0110_0000:
        this.writeMode = WriteMode.AND;
        break;
    }

    this.firstBerTagByteFf = ((value & BER_FF_BIT) != 0) ? FirstBerTagByteFf.LONG_PRIVATE_CONSTRUCTED : FirstBerTagByteFf.INVALID;

    this.unitSize = value & UNIT_BITS;
  }

  public DataCodingByte() {
    this.writeMode = WriteMode.ONCE;
    this.firstBerTagByteFf = FirstBerTagByteFf.INVALID;
    this.unitSize = UNIT_BYTE;
  }

  public DataCodingByte(WriteMode writeMode) {
    this.writeMode = writeMode;
    this.firstBerTagByteFf = FirstBerTagByteFf.INVALID;
    this.unitSize = UNIT_BYTE;
  }

  /**
   * No range check here: getValue ORs unitSize in as given, so only values 0 to 15 stay inside the
   * low four bits.
   */
  public DataCodingByte(boolean tlvStructureSupported, WriteMode writeMode,
      FirstBerTagByteFf firstBerTagByteFf, int unitSize) {
    this.tlvStructureSupported = tlvStructureSupported;
    this.writeMode = writeMode;
    this.firstBerTagByteFf = firstBerTagByteFf;
    this.unitSize = unitSize;
  }

  public FirstBerTagByteFf getFirstBerTagByteFf() { return firstBerTagByteFf; }

  public int getUnitSize() { return unitSize; }

  public int getValue() {
    int retval = writeMode.bits;
    retval |= (tlvStructureSupported ? TLV_BIT : 0);
    retval |= firstBerTagByteFf.bits;
    retval |= unitSize;
    return retval;
  }

  public WriteMode getWriteMode() { return writeMode; }

  public boolean isTlvStructureSupported() { return tlvStructureSupported; }

  public boolean tlvStructureSupported;
  public WriteMode writeMode;
  public FirstBerTagByteFf firstBerTagByteFf;

  public int unitSize;
}
