/*
 * Decodes the secure-messaging bits 0x0C of a CLS byte. fromCls masks those bits and shifts them
 * right by two to index table; for example, CLS 0x0C gives index 3, which is SM_ISO2.
 */
package com.dramevik.mw.icc.iso7816.apdu;

public enum SmIndication
{
  NO_SM(0x00),
  SM_PRO(0x04),
  SM_ISO1(0x08),
  SM_ISO2(0x0C);
  
  public static final int MASK = 0x0C;
  public static final SmIndication[] table = new SmIndication[] {
      NO_SM, SM_PRO, SM_ISO1, SM_ISO2
  };

  public int bits;
  
  private SmIndication(int bits)
  {
    this.bits = bits;
  }
  
  public static SmIndication fromCls(int cls)
  {
    return table[(cls & MASK) >> 2];
  }
}
