/*
 * Builds and interprets select commands (INS 0xA4). The reference control, selection option,
 * response format and data held through FileManagementApdu drive every query here. The getters
 * read the data as an AID, a file identifier or a path, and the is-methods test which kind of
 * selection is requested. fromApdu turns any command with this INS into a SelectApdu by decoding
 * P1 and P2, so handlers can inspect a generic command through these queries.
 */
package com.dramevik.mw.icc.iso7816.apdu;

import com.dramevik.mw.icc.iso7816.type.Aid;

import java.util.Arrays;

public class SelectApdu extends FileManagementApdu
{
  public static final int INS = 0xA4;
  /**
   * The encoded file identifier 0x3F00, which isSelectMf compares with the command data.
   */
  public static final byte[] mfFid = fileIdToBytes(0x3F00);
  
  public SelectApdu(Cls cls, ReferenceControl referenceControl,
                    SelectionOption selectionOption, ResponseFormat respFormat)
  {
    super(cls, INS, referenceControl, selectionOption, respFormat, null);
  }
  
  public SelectApdu(Cls cls, ReferenceControl referenceControl,
      SelectionOption selectionOption, ResponseFormat respFormat,
      byte[] cdata)
  {
    super(cls, INS, referenceControl, selectionOption, respFormat, cdata);
  }
  
  /**
   * Selects by DF name with the first occurrence and response format NONE, so getNe returns null.
   */
  public SelectApdu(byte[] aid)
  {
    super(Cls.CLS_00, INS,
          ReferenceControl.DFNAME, SelectionOption.FIRST, ResponseFormat.NONE,
          aid);
  }
  
  public static SelectApdu fromApdu(CommandApdu adpu)
  {
      // An existing SelectApdu is returned itself, not a copy.
      if (adpu instanceof SelectApdu)
        return (SelectApdu)adpu;
    
    // Any other instruction gives null, so callers can pass arbitrary commands and test the
    // result.
    if (adpu.getIns() != INS)
      return null;
    
    final Cls cls = adpu.getCls();
    final int p1 = adpu.getP1();
    final int p2 = adpu.getP2();
    
    // Nc decides whether the command data is carried over. P2 is decoded twice, once for the
    // selection option and once for the response format.
    return adpu.getNc() != null
        ? new SelectApdu(
            cls,
            ReferenceControl.fromP1(p1),
            SelectionOption.fromP2(p2),
            ResponseFormat.fromP2(p2),
            adpu.getCommandData())
          
        : new SelectApdu(
            cls,
            ReferenceControl.fromP1(p1),
            SelectionOption.fromP2(p2),
            ResponseFormat.fromP2(p2));
  }
  
  /**
   * Returns null unless the selection is by DF name. Otherwise the whole data array becomes the
   * Aid.
   */
  public Aid getAid()
  {
    final boolean applicable =
        referenceControl == ReferenceControl.DFNAME;
    
    return applicable
        ? new Aid(data)
        : null;
  }
  
  public Integer getFid()
  {
    final boolean applicable =
        referenceControl == ReferenceControl.FID ||
        referenceControl == ReferenceControl.FID_EF ||
        referenceControl == ReferenceControl.FID_DF;
    
    // Big-endian from the first two bytes, e.g. 3F 00 gives 0x3F00; null when no data was given.
    return applicable && data != null && data.length != 0
        ? (data[0] & 0xFF) << 8 | (data[1] & 0xFF)
        : null;
  }
  
  @Override
  public Integer getNe()
  {
    // Any response format other than NONE requests all available response bytes.
    return responseFormat == ResponseFormat.NONE
        ? null
        : NE_ALL;
  }
  
  public int[] getPath()
  {
    // Applies to every reference control except DF name, so a plain FID selection yields a
    // one-element path.
    final boolean applicable =
        referenceControl != ReferenceControl.DFNAME
        && data != null;

    if (applicable)
    {
      // Each pair of bytes gives one big-endian identifier, and an odd trailing byte is dropped.
      // For example, 3F 00 50 15 gives {0x3F00, 0x5015}.
      final int len = data.length / 2; 
      final int[] result = new int[len];
      
      for (int i = 0; i < len; ++i)
      {
        result[i] = (data[2 * i] & 0xFF) << 8 | (data[2 * i + 1] & 0xFF);
      }
      
      return result;
    }
    
    return null;
  }
  
  public boolean isSelectChildDf()
  {
    return referenceControl == ReferenceControl.FID_DF;
  }
  
  public boolean isSelectDfByName()
  {
    return referenceControl == ReferenceControl.DFNAME;
  }
  
  public boolean isSelectFile()
  {
    return referenceControl == ReferenceControl.FID;
  }
  
  public boolean isSelectFileByPathFromDf()
  {
    return referenceControl == ReferenceControl.PATH_FROM_DF;
  }
  
  public boolean isSelectFileByPathFromMf()
  {
    return referenceControl == ReferenceControl.PATH_FROM_MF;
  }

  public boolean isSelectMf()
  {
    // Arrays.equals is false for null data, so this needs FID selection whose data has exactly the
    // bytes of mfFid.
    return referenceControl == ReferenceControl.FID && Arrays.equals(data, mfFid);
  }
  
  public boolean isSelectNext()
  {
    // Looks only at the selection option, so it can be true with any reference control.
    return selectionOption == SelectionOption.NEXT;
  }
  
  public boolean isSelectParentDf()
  {
    return referenceControl == ReferenceControl.FID_PARENT_DF;
  }
}
