/*
 * Builds a header-only command with INS 0xFE, using CLS_00 unless a CLS is given.
 */
package com.dramevik.mw.icc.iso7816.apdu;

public class TerminateCardUsageApdu extends ClsInsApdu
{
  public final static int INS = 0xFE; 
  
  public TerminateCardUsageApdu()
  {
    super(Cls.CLS_00, INS);
  }
  
  public TerminateCardUsageApdu(Cls cls)
  {
    super(cls, INS);
  }
}
