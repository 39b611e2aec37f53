/*
 * Holds one of two public key forms, an IntegerValue2 or a PublicKeyInfo sequence, and picks
 * between them by the tag read from the stream. decodeChoice reads the tag, then decodes the
 * matching alternative without reading its tag again. encode writes whichever field is set,
 * including its tag, and appendTo and toString print the chosen alternative.
 */
package com.dramevik.mdw.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.mdw.jasn1.ber.BerTag;
import org.openmuc.mdw.jasn1.ber.types.BerType;

/**
 * CHOICE between a bare integer and a public key sequence; exactly one field is set after a
 * successful decode.
 */
public final class KeaPublicKeyChoice implements Serializable,BerType

{
  private byte[] encoded = null;
	
  /**
   * The two alternatives. decodeChoice assigns only the one whose tag matched.
   */
  private IntegerValue2 raw = null;
  private PublicKeyInfo spki = null;


  // The tag is always read from the stream; the given one is not used.
  public int decodeChoice(InputStream reader,BerTag expectedTag)
  throws IOException
  {
    int codeLength = 0;
    BerTag berTag = new BerTag();

    // The tag counts toward the returned length, so the result covers the whole element.
    codeLength += berTag.decode(reader);

    // Any tag other than the two alternatives throws, so an unknown choice is never silently
    // skipped.
    if (berTag.equals(IntegerValue2.tag)) {
      this.raw = new IntegerValue2();
      // false because the tag has already been read above.
      codeLength += this.raw.decode(reader,false);
    } else if (berTag.equals(PublicKeyInfo.sequenceTag)) {
      this.spki = new PublicKeyInfo();
      codeLength += this.spki.decodeSequence(reader,false);
    } else {
      throw new IOException("Error decoding CHOICE: Tag "+berTag+" matched to no item.");
    }
    return codeLength;
  }



  /**
   * Appends this object in ASN.1 value notation, indented by the given level.
   */
  public void appendTo(StringBuilder reference,int level) {

    // raw is checked first here, so it is printed when it is set.
    if (raw != null) {
      reference.append("raw: ").append(this.raw);
    } else if (spki != null) {
      reference.append("spki: ");
      spki.appendTo(reference,level+1);
    } else {
      reference.append("<none>");
    }
  }


  @Override
  public int decode(InputStream reader)
  throws IOException
  {
    // null because decodeChoice always reads the tag itself.
    return decodeChoice(reader,null);
  }


  @Override
  public int encode(OutputStream reader)
  throws IOException
  {
    int codeLength=0;
    // If both fields were set, only the sequence would be written.
    if (spki != null) {
      codeLength += spki.encodeSequence(reader,true);
    } else if (raw != null) {
      // true so that the integer's own tag is written.
      codeLength += raw.encode(reader,true);
    } else {
      throw new IOException("Error encoding CHOICE: No element of CHOICE was selected.");
    }
    return codeLength;
  }



  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    appendTo(sb,0);
    return sb.toString();
  }
}
