/*
 * Encodes and decodes a BER SEQUENCE holding an AccessControlObject, a PrivateKeyDescription, an
 * optional KeyAttributes under context tag [0], and a GenericKeyAttributes under context tag [1].
 * Decoding walks the parts in order and rejects the input unless their sizes equal the declared
 * content length. Encoding emits them in reverse, each content ahead of its length and tag.
 * appendTo gives the indented text form that toString returns.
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
 * Same layout as the other key types, with a GenericKeyAttributes as the [1] group; it is selected by choice
 * tag [4].
 */
public final class GenericPublicKey 
        implements Serializable, BerType  {

  /**
   * The universal SEQUENCE tag, octet 0x30, is used only when the caller asks for the tag.
   */
  private static BerTag sequenceTag = new BerTag(
                                        BerTag.UNIVERSAL_CLASS, 
                                        BerTag.CONSTRUCTED,
                                        16);

  private byte[] rawBytes = null;

  private AccessControlObject commonAttributes = null;

  private PrivateKeyDescription classAttributes = null;

  private KeyAttributes subClassAttributes = null;

  private GenericKeyAttributes typeAttributes = null;


  public GenericPublicKey() {
  }

  /**
   * The count returned includes the outer tag (if read) and length octets. Without the tag the
   * stream must begin at the length.
   */
  public int decodeSequence(InputStream is, boolean withTag) throws IOException {

    int codeLength = 0;
    // counts only the content octets, checked against the length field
    int subCodeLength = 0;
    BerTag berTag = new BerTag();

    if (withTag) {

      codeLength += sequenceTag.decodeAndCheck(is);
    }

    BerLength length = new BerLength();
    codeLength += length.decode(is);

    // totalLength is saved before the shared BerLength is reused for the inner wrapper lengths.
    int totalLength = length.val;
    codeLength += totalLength;

    subCodeLength += berTag.decode(is);
    if (berTag.equals(AccessControlObject.tag)) {

      commonAttributes = new AccessControlObject();
      subCodeLength += commonAttributes.decodeSequence(is, false);

    }
    else {
      throw new IOException("Tag does not match the mandatory " + 
              "sequence element tag.");
    }


    subCodeLength += berTag.decode(is);
    if (berTag.equals(PrivateKeyDescription.tag)) {

      classAttributes = new PrivateKeyDescription();
      subCodeLength += classAttributes.decodeSequence(is, false);

    }
    else {
      throw new IOException("Tag does not match the mandatory " + 
              "sequence element tag.");
    }


    subCodeLength += berTag.decode(is);
    // 0x80 | 0x20 | 0 equals 0xA0, the [0] tag. When this branch is skipped, the tag just read is
    // checked against [1] below.
    if (berTag.equals(0x80, 0x20, 0)) {

      // The [0] wrapper length is consumed but not compared; KeyAttributes reads its own tag and
      // length next.
      subCodeLength += length.decode(is);

      subClassAttributes = new KeyAttributes();
      subCodeLength += subClassAttributes.decodeSequence(is, true);

      subCodeLength += berTag.decode(is);

    }

    if (berTag.equals(0x80, 0x20, 1)) {

      subCodeLength += length.decode(is);

      typeAttributes = new GenericKeyAttributes();
      // Unlike a body-only read, GenericKeyAttributes here consumes its own tag and length inside
      // the [1] wrapper.
      subCodeLength += typeAttributes.decodeSequence(is, true);

      // A missing [1] or a size mismatch both end in the exception after this block.
      if (subCodeLength == totalLength) {
        return codeLength;
      }
    }

    throw new IOException("Unexpected end of sequence, length tag: " + 
            totalLength + ", actual sequence length: " + subCodeLength);
  }

  /**
   * Needs commonAttributes, classAttributes and typeAttributes non-null. A null subClassAttributes
   * only drops the [0] part.
   */
  public int encodeSequence(OutputStream os, boolean withTag) throws IOException {

    int codeLength = 0;


    // Last field first, content before length and tag: the stream must build the output from the
    // end for the BER to read forward.
    codeLength += typeAttributes.encodeSequence(os, true);

    // Only the GenericKeyAttributes encoding is counted yet, so this is the [1] content length;
    // 0xA1 is 0x80 | 0x20 | 1.
    codeLength += BerLength.encodeLength(os, codeLength);

    //write tag: CONTEXT_CLASS, CONSTRUCTED, 1
    os.write(0xA1);
    codeLength += 1;


    if (subClassAttributes != null) {
      int sublength = subClassAttributes.encodeSequence(os, true);
      codeLength += sublength;

      // sublength excludes earlier parts, so the [0] length covers KeyAttributes alone.
      codeLength += BerLength.encodeLength(os, sublength);

    //write tag: CONTEXT_CLASS, CONSTRUCTED, 0
    os.write(0xA0);
    codeLength += 1;

    }


    codeLength += classAttributes.encodeSequence(os, true);


    codeLength += commonAttributes.encodeSequence(os, true);


    // Everything written so far is the SEQUENCE content, so its total becomes the outer length.
    codeLength += BerLength.encodeLength(os, codeLength);

    if (withTag) {
      codeLength += sequenceTag.encode(os);
    }

    return codeLength;
  }

  /**
   * Required fields that are null print as placeholders. The optional subClassAttributes line and
   * its comma appear only when it is set.
   */
  public void appendTo(StringBuilder sb, int nestLevel) {
    int i;
    sb.append("{");
    sb.append("\n");

    for (i=0; i<nestLevel+1; i++) {
        sb.append("\t");
    }

    if (commonAttributes != null) {
      sb.append("commonObjectAttributes: ");
      commonAttributes.appendTo(sb, nestLevel+1);
    } else {
      sb.append("commonObjectAttributes: <empty-required-field>");
    }
    sb.append(",");
    sb.append("\n");

    for (i=0; i<nestLevel+1; i++) {
      sb.append("\t");
    }

    if (classAttributes != null) {
      sb.append("classAttributes: ");
      classAttributes.appendTo(sb, nestLevel+1);
    } else {
      sb.append("classAttributes: <empty-required-field>");
    }

    if (subClassAttributes != null) {
      sb.append(",");
      sb.append("\n");
      for (i=0; i<nestLevel+1; i++) {
        sb.append("\t");
      }

      sb.append("subClassAttributes: ");
      subClassAttributes.appendIndented(sb, nestLevel+1);
    }
    sb.append(",");
    sb.append("\n");

    for (i=0; i<nestLevel+1; i++) {
      sb.append("\t");
    }

    if (typeAttributes != null) {
      sb.append("typeAttributes: ");
      typeAttributes.appendAsString(sb, nestLevel+1);
    } else {
      sb.append("typeAttributes: <empty-required-field>");
    }
    sb.append("\n");

    for (i=0; i<nestLevel; i++) {
        sb.append("\t");
    }

    sb.append("}");
  }

  /**
   * Decodes with the universal SEQUENCE tag expected.
   */
  @Override
  public int decode(InputStream is) throws IOException {
    return decodeSequence(is, true);
  }

  @Override
  public int encode(OutputStream os) throws IOException {
    return encodeSequence(os, true);
  }

  @Override
  public String toString() {
      StringBuilder sb = new StringBuilder();
      appendTo(sb, 0);
      return sb.toString();
  }


}
