/*
 * Holds either an indirect PathOrUrlChoice or a direct KeaPublicKeyChoice wrapped in context tag
 * [0]. decodeChoice first offers the tag to the indirect decoder and otherwise falls back to the
 * [0] wrapper. encode writes the direct form with its wrapper, or the indirect form as it is. It
 * can be decoded on its own or as an alternative inside an enclosing CHOICE that has already read
 * the tag.
 */
package com.dramevik.mdw.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.mdw.jasn1.ber.BerLength;
import org.openmuc.mdw.jasn1.ber.BerTag;
import org.openmuc.mdw.jasn1.ber.types.BerType;

/**
 * CHOICE between an indirect reference and a direct public key wrapped in a context-specific
 * constructed tag 0.
 */
public final class KeaPublicKeyValue implements Serializable,BerType

{
  private byte[] encoded = null;
	
  /**
   * decodeChoice creates indirect on every call and clears it again when it does not match the
   * tag.
   */
  private PathOrUrlChoice indirect = null;
  private KeaPublicKeyChoice direct = null;


  public int decodeChoice(InputStream reader,BerTag expectedTag)
  throws IOException
  {
    int codeLength = 0;
    BerTag berTag;

    // A null tag means this is the top-level decode and the tag must be read here; otherwise an
    // enclosing decoder already read it.
    if (expectedTag == null) {
      berTag = new BerTag();
      codeLength += berTag.decode(reader);
    } else {
      berTag = expectedTag;
    }

    this.indirect = new PathOrUrlChoice();
    // Passing the tag lets the indirect choice test it without reading it again.
    int indirectLength = this.indirect.decodeChoice(reader,berTag);
    // A zero length from the indirect decoder means no match, so the direct alternative is tried
    // with the same tag.
    if (indirectLength != 0) {
      // The result includes the tag bytes only when the tag was read in this method.
      return codeLength + indirectLength;
    }
    this.indirect = null;

    // The wrapper length is skipped rather than checked; the inner choice decodes its own tag and
    // length.
    if (berTag.equals(128, 32, 0)) {
      codeLength += BerLength.skip(reader);
      this.direct = new KeaPublicKeyChoice();
      // null makes the inner choice read its own tag after the skipped wrapper length.
      codeLength += this.direct.decodeChoice(reader,null);
      return codeLength;
    }

    // With a caller-supplied tag, returning 0 lets the caller try other alternatives; only a
    // top-level decode throws.
    if (expectedTag == null) {
      throw new IOException("Error decoding CHOICE: Tag "+berTag+" matched to no item.");
    }
    // Returning 0 signals no match, the same convention relied on for the indirect decoder above.
    return 0;
  }



  /**
   * Appends this object in ASN.1 value notation, indented by the given level.
   */
  public void appendTo(StringBuilder reference,int level) {

    if (indirect != null) {
      reference.append("indirect: ");
      indirect.appendTo(reference,level+1);
    } else if (direct != null) {
      reference.append("direct: ");
      direct.appendTo(reference,level+1);
    } else {
      reference.append("<none>");
    }
  }


  @Override
  public int decode(InputStream reader)
  throws IOException
  {
    return decodeChoice(reader,null);
  }


  @Override
  public int encode(OutputStream reader)
  throws IOException
  {
    int codeLength=0;
    // direct is checked first, so it is the one written when both are set.
    if (direct != null) {
      // Written backwards: inner content, then its length, then the wrapper tag byte 0xa0.
      int tmpLength = 0;
      tmpLength += direct.encode(reader);
      codeLength += tmpLength;
      codeLength += BerLength.encodeLength(reader,tmpLength);
      reader.write(0xa0);
      codeLength++;
    } else if (indirect != null) {
      // The indirect form has no wrapper and is written by its own encode.
      codeLength += indirect.encode(reader);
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
