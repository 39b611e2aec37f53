/*
 * Decodes and encodes a BER SEQUENCE of exactly two elements, an OBJECT IDENTIFIER followed by a
 * NULL, and prints them in ASN.1 value notation. decode checks the SEQUENCE tag and then each
 * element's tag in order, and accepts the sequence only when the NULL ends it exactly. encodeBody
 * writes the NULL first, then the OID, the length and the tag, which fits an output stream that
 * places each write in front of the earlier ones.
 */
package com.dramevik.mdw.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.mdw.jasn1.ber.BerLength;
import org.openmuc.mdw.jasn1.ber.BerTag;
import org.openmuc.mdw.jasn1.ber.types.BerNull;
import org.openmuc.mdw.jasn1.ber.types.BerObjectIdentifier;
import org.openmuc.mdw.jasn1.ber.types.BerType;

public final class KeyTypeInfo implements Serializable,BerType
{
  
  private static BerTag TAG = new BerTag(BerTag.UNIVERSAL_CLASS,BerTag.CONSTRUCTED,0x10 );
  private byte[] encoded = null; 
  private BerObjectIdentifier	keyType = null;
  private BerNull	keyAttr = null;


  // The sequence tag is always read, whatever the flag says.
  public int decode(InputStream reader,boolean explicit) 
  throws IOException
  {
    int codeLength = 0;
    int subCodeLength = 0;
    BerTag berTag = new BerTag();

    // The tag is checked unconditionally; the total returned is header bytes plus length.val.
    codeLength += TAG.decodeAndCheck(reader);

    BerLength length = new BerLength();
    codeLength += length.decode(reader);
    codeLength += length.val;

    subCodeLength += berTag.decode(reader);

    if (berTag.equals(BerObjectIdentifier.tag)) {
       keyType = new BerObjectIdentifier();
       subCodeLength += keyType.decode(reader,false);
    } else {
      // keyType is mandatory and must come first.
      throw new IOException("Tag does not match the mandatory sequence element tag.");
    }
    subCodeLength += berTag.decode(reader);

    // The NULL is also required: a different tag, or bytes left over after it, reach the
    // exception.
    if (berTag.equals(BerNull.tag)) {
       keyAttr = new BerNull();
       subCodeLength += keyAttr.decode(reader,false);
       if (subCodeLength == length.val) {
         return codeLength;
       }
    }

    throw new IOException("Unexpected end of sequence, length tag: "+length.val+", actual sequence length: "+subCodeLength);
  }

  public int encodeBody(OutputStream reader,boolean explicit) throws IOException {
    int codeLength = 0;
    // Neither field is null-checked, so both must be set; keyAttr goes first because the output is
    // built from the end.
    codeLength += keyAttr.encode(reader,true);
    codeLength += keyType.encode(reader,true);
    codeLength += BerLength.encodeLength(reader,codeLength);
    codeLength += TAG.encode(reader);
    return codeLength;
  }


  /**
   * Appends this object in ASN.1 value notation, indented by the given level.
   */
  public void appendTo(StringBuilder reference,int level) {
    reference.append("{");
    reference.append("\n" );
    // Both fields are required, so each prints a placeholder when unset rather than being skipped.
    for (int i = 0; i < level+1; i++) reference.append("\t");
    if (keyType != null) {
      reference.append("keyTye: ").append(this.keyType);
    } else {
      reference.append("keyTye: <empty-required-field>");
    }
    reference.append(",\n" );
    for (int i = 0; i < level+1; i++) reference.append("\t");
    if (keyAttr != null) {
      reference.append("keyAttr: ").append(this.keyAttr);
    } else {
      reference.append("keyAttr: <empty-required-field>");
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
