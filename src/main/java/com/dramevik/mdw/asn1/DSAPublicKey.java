/*
 * Encodes and decodes a BER SEQUENCE of four parts: an AccessControlObject, a
 * PrivateKeyDescription, an optional KeyAttributes inside context tag [0], and a PublicKeyRecord
 * inside context tag [1]. decodeSequence reads the parts front to back and checks that their sizes
 * add up to the outer length. encodeSequence writes them last to first, each content before its
 * own length and tag. appendTo renders the same parts as indented text for toString.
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
 * Same layout as PublicDhKeyObject, but the [1] group is a PublicKeyRecord read and written by its body
 * methods.
 */
public final  class DSAPublicKey 
        implements Serializable, BerType  {

  /**
   * Universal, constructed, number 16 is the SEQUENCE tag (octet 0x30). It is read or written only
   * when withTag is true.
   */
  private static BerTag sequenceTag = new BerTag(
                                        BerTag.UNIVERSAL_CLASS, 
                                        BerTag.CONSTRUCTED,
                                        16);

  private byte[] rawBytes = null;

  private AccessControlObject commonAttributes = null;

  private PrivateKeyDescription classAttributes = null;

  private KeyAttributes subClassAttributes = null;

  private PublicKeyRecord typeAttributes = null;


  public DSAPublicKey() {
  }

  /**
   * Returns all octets consumed, outer tag and length included. With withTag false the stream must
   * be positioned at the length octets.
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

    // The outer length is copied out because the same BerLength is reused for the [0] and [1]
    // wrapper lengths, which overwrite val.
    int totalLength = length.val;
    // The result is fixed here from the declared length; the steps below only verify that the
    // content really sums to it.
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
    // Context class 0x80 plus constructed 0x20 plus number 0 gives 0xA0, the octet encodeSequence
    // writes. If [0] is absent, the tag already read stays in berTag and is tested as [1] next.
    if (berTag.equals(0x80, 0x20, 0)) {

      subCodeLength += length.decode(is);

      subClassAttributes = new KeyAttributes();
      subCodeLength += subClassAttributes.decodeSequence(is, true);

      subCodeLength += berTag.decode(is);

    }

    // [1] is required: if it is missing, or the parts do not sum to totalLength, control falls
    // through to the exception.
    if (berTag.equals(0x80, 0x20, 1)) {

      subCodeLength += length.decode(is);

      typeAttributes = new PublicKeyRecord();
      // Inside [1] the record is read by its body method, pairing with encodeBody on the write
      // side.
      subCodeLength += typeAttributes.decodeBody(is, true);

      if (subCodeLength == totalLength) {
        return codeLength;
      }
    }

    throw new IOException("Unexpected end of sequence, length tag: " + 
            totalLength + ", actual sequence length: " + subCodeLength);
  }

  /**
   * commonAttributes, classAttributes and typeAttributes must be set. subClassAttributes may be
   * null, and then no [0] wrapper is written.
   */
  public int encodeSequence(OutputStream os, boolean withTag) throws IOException {

    int codeLength = 0;


    // Content precedes its length and tag and fields go last to first, so the bytes are valid BER
    // only if the stream places each write before the previous ones.
    codeLength += typeAttributes.encodeBody(os, true);

    // codeLength is only the record's size here: a 20-octet body gets length octet 0x14, then the
    // 0xA1 tag.
    codeLength += BerLength.encodeLength(os, codeLength);

    //write tag: CONTEXT_CLASS, CONSTRUCTED, 1
    os.write(0xA1);
    codeLength += 1;


    if (subClassAttributes != null) {
      int sublength = subClassAttributes.encodeSequence(os, true);
      codeLength += sublength;

      codeLength += BerLength.encodeLength(os, sublength);

    //write tag: CONTEXT_CLASS, CONSTRUCTED, 0
    os.write(0xA0);
    codeLength += 1;

    }


    codeLength += classAttributes.encodeSequence(os, true);


    codeLength += commonAttributes.encodeSequence(os, true);


    // This length spans every part written so far, which is exactly the SEQUENCE content. The
    // outer tag is written after it.
    codeLength += BerLength.encodeLength(os, codeLength);

    if (withTag) {
      codeLength += sequenceTag.encode(os);
    }

    return codeLength;
  }

  public PublicKeyRecord getTypeAttributes() {
    return typeAttributes;
  }

  /**
   * One field per line, indented nestLevel+1 tabs, with the closing brace at nestLevel tabs. A
   * null required field prints a placeholder; a null subClassAttributes is omitted along with its
   * separator.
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
      typeAttributes.appendTo(sb, nestLevel+1);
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
   * Always expects the universal SEQUENCE tag first.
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
