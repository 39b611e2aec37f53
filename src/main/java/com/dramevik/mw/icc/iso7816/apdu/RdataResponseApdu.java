/*
 * Pairs response data with a status word. A null argument is replaced by the shared empty array,
 * so getNr and getResponseData treat it as zero bytes.
 */
package com.dramevik.mw.icc.iso7816.apdu;

public class RdataResponseApdu extends ResponseApdu
{
  public byte[] rdata;

  public RdataResponseApdu(byte[] rdata, int sw)
  {
    super(sw);
    this.rdata = rdata != null
        ? rdata
        : emptyResponse;
  }
  
  @Override
  public int getNr()
  {
    return rdata.length;
  }
  
  @Override
  public int getResponseData(byte[] result, int offset)
  {
    // The buffer needs room for rdata.length bytes from offset. The returned index is where
    // ResponseApdu.getBytes then writes SW1 and SW2.
    System.arraycopy(rdata, 0, result, offset, rdata.length);
    return offset + rdata.length;
  }
}
