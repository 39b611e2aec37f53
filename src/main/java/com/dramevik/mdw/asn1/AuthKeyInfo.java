/*
 * Encodes and decodes a BER SEQUENCE of an optional INTEGER followed by a mandatory DerivedKeyInfo
 * element, and prints it in ASN.1 value notation. decode looks ahead one tag to decide whether the
 * integer is present, then requires the DerivedKeyInfo element to close the sequence exactly.
 * encodeBody writes the two in reverse, followed by the length and the SEQUENCE tag.
 */
package com.dramevik.mdw.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.mdw.jasn1.ber.BerLength;
import org.openmuc.mdw.jasn1.ber.BerTag;
import org.openmuc.mdw.jasn1.ber.types.BerInteger;
import org.openmuc.mdw.jasn1.ber.types.BerType;

public final class AuthKeyInfo implements Serializable,BerType
{
  
  private static BerTag TAG = new BerTag(BerTag.UNIVERSAL_CLASS,BerTag.CONSTRUCTED,0x10 );
  private byte[] encoded = null; 
  private BerInteger	cioSecurityId = null;
  private DerivedKeyInfo	authKeyAttributes = null;


  // The sequence tag is always read, whatever the flag says.
  public int decode(InputStream reader,boolean explicit) 
  throws IOException
  {
    int codeLength = 0;
    int subCodeLength = 0;
    BerTag berTag = new BerTag();

    codeLength += TAG.decodeAndCheck(reader);

    BerLength length = new BerLength();
    codeLength += length.decode(reader);
    codeLength += length.val;

    subCodeLength += berTag.decode(reader);

    // The integer is optional: when the first tag is not INTEGER, that tag is kept and tested as
    // the DerivedKeyInfo tag instead.
    if (berTag.equals(BerInteger.tag)) {
       cioSecurityId = new BerInteger();
       subCodeLength += cioSecurityId.decode(reader,false);
       // No end check follows the integer, so a sequence holding only the integer fails below.
       subCodeLength += berTag.decode(reader);
    }


    if (berTag.equals(DerivedKeyInfo.sequenceTag)) {
       authKeyAttributes = new DerivedKeyInfo();
       subCodeLength += authKeyAttributes.decodeSequence(reader,false);
       // The DerivedKeyInfo element must come last; a different tag, or bytes left over after it,
       // lead to the exception.
       if (subCodeLength == length.val) {
         return codeLength;
       }
    }

    throw new IOException("Unexpected end of sequence, length tag: "+length.val+", actual sequence length: "+subCodeLength);
  }

  public int encodeBody(OutputStream reader,boolean explicit) throws IOException {
    int codeLength = 0;
    // authKeyAttributes is written first because the output is built back to front; it is not
    // null-checked, so encoding without it throws NullPointerException.
    codeLength += authKeyAttributes.encodeSequence(reader,true);
    if (cioSecurityId != null) {
        codeLength += cioSecurityId.encode(reader,true);
    }
    codeLength += BerLength.encodeLength(reader,codeLength);
    codeLength += TAG.encode(reader);
    return codeLength;
  }


  /**
   * Appends this object in ASN.1 value notation, indented by the given level.
   */
  public void appendTo(StringBuilder reference,int level) {
    reference.append("{");
    boolean firstSelectedElement = true;
    if (cioSecurityId != null) {
      reference.append("\n" );
      for (int i = 0; i < level+1; i++) reference.append("\t");
      reference.append("cioSecurityId: ").append(this.cioSecurityId);
      firstSelectedElement = false;
    }
    // The comma goes in only when cioSecurityId was printed before it.
    if (! firstSelectedElement) { 
      reference.append(",\n" );
    }
      for (int i = 0; i < level+1; i++) reference.append("\t");
    if (authKeyAttributes != null) {
        reference.append("authKeyAttributes: ");
        authKeyAttributes.appendTo(reference,level+1);
    } else {
      reference.append("authKeyAttributes: <empty-required-field>");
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
