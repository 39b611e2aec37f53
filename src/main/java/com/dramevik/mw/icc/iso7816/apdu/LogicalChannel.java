/*
 * Maps the two low bits of a class byte to one of four logical channels. For example, 0x03 gives
 * CH3 and 0x81 gives CH1.
 */
package com.dramevik.mw.icc.iso7816.apdu;

public enum LogicalChannel {
  BASIC(0), CH1(1), CH2(2), CH3(3);

  static public final int MASK = 3;

  static public final LogicalChannel[] table = {
    BASIC, CH1, CH2, CH3
  };

  static public LogicalChannel fromCls(int cls) {
    return table[cls & MASK];
  }

  private LogicalChannel(int bits) {
    this.bits = bits;
  }

  public int bits;
}
