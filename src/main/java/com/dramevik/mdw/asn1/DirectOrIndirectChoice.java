/*
 * Decodes and encodes a BER CHOICE with two alternatives: an indirect value handled by
 * PathOrUrlChoice, or a direct value of any type wrapped in the explicit context tag [0]. Decoding
 * reads one tag, or takes the caller's, and offers it first to PathOrUrlChoice, then to the [0]
 * wrapper. The alternative that matches is kept in one of two fields, and encode and appendTo
 * later read those fields. With no tag passed in, a tag that matches neither alternative is an
 * error; a passed tag instead makes the method return 0.
 */
package com.dramevik.mdw.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.mdw.jasn1.ber.BerLength;
import org.openmuc.mdw.jasn1.ber.BerTag;
import org.openmuc.mdw.jasn1.ber.types.BerAny;
import org.openmuc.mdw.jasn1.ber.types.BerType;

public class DirectOrIndirectChoice implements Serializable , BerType {

  private byte[] encodedBytes = null;

  private PathOrUrlChoice indirectValue = null;

  private BerAny directValue = null;

  /**
   * Returns the number of bytes consumed. The tag's bytes are counted only when this method reads
   * the tag itself; the bytes of a tag the caller passes in are not added.
   */
  public final  int decodeChoice(InputStream is, BerTag berTag) throws IOException {

    int codeLength = 0;
    int subCodeLength = 0;
    BerTag passedTag = berTag;

    if (berTag == null) {
      berTag = new BerTag();
      subCodeLength += berTag.decode(is);
      codeLength += subCodeLength;
    }

    indirectValue = new PathOrUrlChoice();
    subCodeLength = 0;
    // PathOrUrlChoice receives the tag already read, and a return of 0 is taken to mean the input
    // is not the indirect alternative.
    subCodeLength += indirectValue.decodeChoice(is, berTag);
    if (subCodeLength != 0) {
      codeLength += subCodeLength;
    } else {
      indirectValue = null;
      // Class 128 is context, 32 is constructed and 0 is the tag number, which together form the
      // single byte 0xA0 that encode writes.
      if (berTag.equals(128, 32, 0)) {
        subCodeLength = 0;
        // The wrapper's length is skipped rather than checked, and the inner BerAny reads its own
        // tag because it is given null.
        subCodeLength += BerLength.skip(is);
        directValue = new BerAny();
        subCodeLength += directValue.decode(is, null);
      }
      else {

        if (passedTag == null) {
          // if this is not element of an implicit choice, throw an exception
          throw new IOException("Error decoding CHOICE: Tag " + berTag + " matched to no item.");
        } else {
          // if this is element of an implicit CHOICE, return 0 length to indicate that no element was found
          return 0;
        }
      }
      codeLength += subCodeLength;
    }

    return codeLength;
  }

  /**
   * 
   * Gets the value of indirectValue
   *
   * @return
   *     the value of indirectValue
   */
  public final  PathOrUrlChoice getIndirectValue() {
    return indirectValue;
  }

  /**
   * Sets the value of indirectValue
   * 
   * @param value
   *     the value of indirectValue
   */
  public final  void setIndirectValue(PathOrUrlChoice value) {
    this.indirectValue = value;
  }


  public final void appendTo(StringBuilder sb, int indentLevel) {
    if (indirectValue != null) {
      sb.append("indirect: ");
      indirectValue.appendTo(sb, indentLevel + 1);
    } else if (directValue != null) {
      sb.append("direct: ").append(directValue);
    } else {
      sb.append("<none>");
    }
  }

  public int decode(InputStream is) throws IOException {
    return decodeChoice(is, null);
  }

  public  int encode(OutputStream reverseOS) throws IOException {
    int codeLength = 0;

    // If both fields are set, only directValue is encoded, while appendTo prints indirectValue
    // first.
    if (directValue != null) {
      codeLength += directValue.encode(reverseOS);
      // The content is written before its length and tag, so bytes are produced back to front, and
      // the length covers only the inner encoding.
      codeLength += BerLength.encodeLength(reverseOS, codeLength);
      // write tag: CONTEXT CLASS, CONSTRUCTED, TAG: 0
      reverseOS.write(0xA0);
      codeLength += 1;
    }
    else if (indirectValue != null) {
      codeLength += indirectValue.encode(reverseOS);
    }
    else {
      throw new IOException("Error encoding CHOICE: No element of CHOICE was selected.");
    }

    return codeLength;
  }

  public String toString() {
    StringBuilder sb = new StringBuilder();
    appendTo(sb, 0);
    return sb.toString();
  }

}
