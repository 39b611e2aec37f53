/*
 * Builds one LOAD block command. The caller's bytes are the data, the block number goes out as P2
 * and P1 becomes 128 on the last block.
 */
package com.dramevik.mw.icc.gp.apdu;

import com.dramevik.mw.icc.iso7816.apdu.Cls;
import com.dramevik.mw.icc.iso7816.apdu.ClsInsApdu;

public class LoadApdu extends ClsInsApdu {
  public static final int INS = 0xE8;

  public int blockNumber;

  public byte[] blockData;

  public int loadConfirmationLength;

  public boolean last;

  public LoadApdu(int blockNumber, byte[] blockData, boolean last) {
    super(Cls.CLS_80, INS);
    this.blockNumber = blockNumber;
    // The data is copied on entry, so later edits to the caller's array don't alter the block.
    this.blockData = blockData.clone();
    this.last = last;
  }

  public byte[] getCommandData() {
    return this.blockData;
  }

  public Integer getNc() {
    return this.blockData.length;
  }

  public Integer getNe() {
    if (this.last) {
      // The last block asks for one byte more than loadConfirmationLength, which stays 0 unless
      // set.
      return Integer.valueOf(1 + this.loadConfirmationLength);
    }

    // Every block that isn't the last expects exactly one response byte.
    return Integer.valueOf(1);
  }

  public int getP1() {
    return this.last ? 128 : 0;
  }

  public int getP2() {
    return this.blockNumber;
  }
}
