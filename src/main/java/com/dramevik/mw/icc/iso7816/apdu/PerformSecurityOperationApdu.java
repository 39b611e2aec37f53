/*
 * Builds a command with INS 0x2A whose P1 and P2 are the values of two BER tags and whose body is
 * a private copy of the caller's bytes. A null tag makes its parameter byte 0. The first two
 * constructors set Ne to NE_ALL only when a non-null response tag with a nonzero value is given.
 * The third stores whatever Ne it is passed, so null leaves getNe returning null.
 */
package com.dramevik.mw.icc.iso7816.apdu;

import com.dramevik.mw.icc.asn1.type.BerTag;
import com.dramevik.mw.icc.util.ByteArrays;

public class PerformSecurityOperationApdu extends ClsInsApdu
{
  public static final int INS = 0x2A;
  public BerTag rdataTag;
  public BerTag cdataTag;
  /**
   * Each constructor gives this field its own array, so later changes to the caller's array do not
   * change the command. getCommandData hands out this array itself.
   */
  public byte[] cdataValue;
  public Integer ne;
  
  // Case 3, or case 4 when a response data tag is given
  public PerformSecurityOperationApdu(Cls cls, BerTag rdataTag,
      BerTag cdataTag, byte[] cdata)
  {
    super(cls, INS);
    this.rdataTag = rdataTag;
    this.cdataTag = cdataTag;
    this.cdataValue = cdata.clone();
    // A null tag, or a tag whose value is zero, leaves ne null, so getNe returns null and no
    // response length is requested.
    if ((rdataTag != null) && (rdataTag.getValue() != 0))
    {
      this.ne = NE_ALL;
    }
  }
  
  // Case 3, or case 4 when a response data tag is given
  public PerformSecurityOperationApdu(Cls cls, BerTag rdataTag,
      BerTag cdataTag, byte[] data, int offset, int length)
  {
    super(cls, INS);
    this.rdataTag = rdataTag;
    this.cdataTag = cdataTag;
    // Holds length bytes taken from data starting at offset. A length of zero gives an empty body,
    // so getNc returns 0 rather than null.
    cdataValue = new byte[length];
    ByteArrays.copy(data, offset, cdataValue, 0, length);
    if ((rdataTag != null) && (rdataTag.getValue() != 0))
    {
      this.ne = NE_ALL;
    }
  }

  // Explicit Ne
  public PerformSecurityOperationApdu(Cls cls, BerTag rdataTag,
      BerTag cdataTag, byte[] cdata, Integer ne)
  {
    super(cls, INS);
    this.rdataTag = rdataTag;
    this.cdataTag = cdataTag;
    this.cdataValue = cdata.clone();
    this.ne = ne;
  }
  
  @Override
  public byte[] getCommandData()
  {
    return cdataValue;
  }

  @Override
  public Integer getNc()
  {
    return cdataValue.length;
  }
  
  @Override
  public Integer getNe()
  {
    return ne;
  }
  
  @Override
  public int getP1()
  {
    return rdataTag != null
        ? rdataTag.getValue()
        : 0;    
  }
  
  @Override
  public int getP2()
  {
    return cdataTag != null
        ? cdataTag.getValue()
        : 0;
  }
}
