/*
 * Builds a command with INS 0xDA that carries a copy of the given data. The CLS, tag-type
 * indication and P1-P2 value are handed to EvenInsDataObjectHandlingApdu. Constructors without a
 * CLS use CLS_00, and those without a tag type use TagType.ANY.
 */
package com.dramevik.mw.icc.iso7816.apdu;

import java.util.Arrays;

public class PutDataApdu extends EvenInsDataObjectHandlingApdu
{
  public static final int INS = 0xDA;
  public byte[] data;
  
  public PutDataApdu(int p1p2, byte[] value)
  {
    super(Cls.CLS_00, INS, TagType.ANY, p1p2);
    // Only the whole-array constructors pass the value to CommandApdu.checkCommandData. The
    // offset-and-length constructors copy without this call.
    CommandApdu.checkCommandData(value);
    this.data = value.clone();
  }
  
  public PutDataApdu(Cls cls, int p1p2, byte[] value)
  {
    super(cls, INS, TagType.ANY, p1p2);
    CommandApdu.checkCommandData(value);
    this.data = value.clone();
  }
  
  public PutDataApdu(Cls cls, int p1p2, byte[] data, int offset, int length)
  {
    super(cls, INS, TagType.ANY, p1p2);
    // Arrays.copyOfRange throws if offset is negative or beyond data.length, and pads with zeros
    // past the end. For example, length 4 from offset 2 of a 3-byte array gives one real byte and
    // three zeros.
    this.data = Arrays.copyOfRange(data, offset, offset + length);
  }

  public PutDataApdu(Cls cls, TagType tagTypeIndication, int p1p2, byte[] value)
  {
    super(cls, INS, tagTypeIndication, p1p2);
    CommandApdu.checkCommandData(value);
    this.data = value.clone();
  }
  
  public PutDataApdu(Cls cls, TagType tagTypeIndication,
                     int p1p2, byte[] data, int offset, int length)
  {
    super(cls, INS, tagTypeIndication, p1p2);
    this.data = Arrays.copyOfRange(data, offset, offset + length);
  }
  
  @Override
  public byte[] getCommandData()
  {
    return data;
  }
  
  @Override
  public Integer getNc()
  {
    return data.length;
  }
}
