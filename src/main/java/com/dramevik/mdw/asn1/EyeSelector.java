/*
 * Decodes and encodes a BER SEQUENCE holding exactly one ENUMERATED value, and prints it in ASN.1
 * value notation. Here the explicit flag does take effect: it decides whether decode reads the
 * SEQUENCE tag and whether encodeBody writes it. With false, the caller has to handle that tag
 * itself, and the overrides without a flag pass true.
 */
package com.dramevik.mdw.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.mdw.jasn1.ber.BerLength;
import org.openmuc.mdw.jasn1.ber.BerTag;
import org.openmuc.mdw.jasn1.ber.types.BerEnum;
import org.openmuc.mdw.jasn1.ber.types.BerType;

public final class EyeSelector implements Serializable,BerType
{
  
  private static BerTag TAG = new BerTag(BerTag.UNIVERSAL_CLASS,BerTag.CONSTRUCTED,0x10 );
  private byte[] encoded = null; 
  private BerEnum	eye = null;


  public int decode(InputStream reader,boolean explicit) 
  throws IOException
  {
    int codeLength = 0;
    int subCodeLength = 0;
    BerTag berTag = new BerTag();

    // With explicit false, reading starts at the length, so the returned total then leaves out the
    // tag bytes.
    if (explicit) {
      codeLength += TAG.decodeAndCheck(reader);
    }

    BerLength length = new BerLength();
    codeLength += length.decode(reader);
    codeLength += length.val;

    subCodeLength += berTag.decode(reader);

    if (berTag.equals(BerEnum.tag)) {
       eye = new BerEnum();
       subCodeLength += eye.decode(reader,false);
       // The enum must fill the content exactly; a different tag or extra bytes after it reach the
       // exception below.
       if (subCodeLength == length.val) {
         return codeLength;
       }
    }

    throw new IOException("Unexpected end of sequence, length tag: "+length.val+", actual sequence length: "+subCodeLength);
  }

  public int encodeBody(OutputStream reader,boolean explicit) throws IOException {
    int codeLength = 0;
    // eye is not null-checked, so it must be set before encoding.
    codeLength += eye.encode(reader,true);
    codeLength += BerLength.encodeLength(reader,codeLength);
    // The tag comes after the length because the output is built back to front; for example, a
    // 3-byte enum is followed by a one-byte length of 3 and then the tag.
    if (explicit) codeLength += TAG.encode(reader);
    return codeLength;
  }


  /**
   * Appends this object in ASN.1 value notation, indented by the given level.
   */
  public void appendTo(StringBuilder reference,int level) {
    reference.append("{");
    reference.append("\n" );
    for (int i = 0; i < level+1; i++) reference.append("\t");
    if (eye != null) {
      reference.append("eye: ").append(this.eye);
    } else {
      reference.append("eye: <empty-required-field>");
    }
    reference.append("\n" );
    for (int i = 0; i < level; i++) reference.append("\t");
    reference.append("}");
  }


  @Override
  public int decode(InputStream reader) 
  throws IOException
  {
    return decode(reader,true);
  }


  @Override
  public int encode(OutputStream reader) 
  throws IOException
  {
    return encodeBody(reader,true);
  }



  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    appendTo(sb,0);
    return sb.toString();
  }
}
