/*
 * Decodes and encodes a BER SEQUENCE that describes a DH public key object: common object
 * attributes, a key description, optional [0] key attributes, and a [1] wrapper around
 * PublicDhKeyAttributes. decodeSequence reads each element's tag itself and passes false to the
 * two mandatory elements. The [0] and [1] wrappers are read as a tag plus a length, after which
 * the inner sequence decodes together with its own tag. encodeSequence mirrors this order back to
 * front, and PublicKeyType calls both methods with withTag false because it handles the outer [1]
 * tag.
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
 * A SEQUENCE with two mandatory attribute groups, an optional [0] group and a mandatory [1] group,
 * decoded strictly in that order.
 */
public final class PublicDhKeyObject 
        implements Serializable, BerType  {

  /**
   * Universal constructed tag number 16, the SEQUENCE tag; decode reads it only when withTag is
   * true, and encode writes it last.
   */
  private static BerTag sequenceTag = new BerTag(
                                        BerTag.UNIVERSAL_CLASS, 
                                        BerTag.CONSTRUCTED,
                                        16);

  private byte[] rawBytes = null;

  private AccessControlObject commonAttributes = null;

  private PrivateKeyDescription classAttributes = null;

  private KeyAttributes subClassAttributes = null;

  private PublicDhKeyAttributes typeAttributes = null;


  public PublicDhKeyObject() {
  }

  /**
   * Returns the total octets consumed, tag and length included; subCodeLength must reach the outer
   * length exactly or decoding fails.
   */
  public int decodeSequence(InputStream is, boolean withTag) throws IOException {

    int codeLength = 0;
    // counts only the content octets, checked against the length field
    int subCodeLength = 0;
    BerTag berTag = new BerTag();

    // When withTag is false, the caller has already taken the tag, as PublicKeyType does after
    // matching its [1] alternative.
    if (withTag) {

      codeLength += sequenceTag.decodeAndCheck(is);
    }

    BerLength length = new BerLength();
    codeLength += length.decode(is);

    int totalLength = length.val;
    // The declared content length is counted up front, so the return value relies on the check
    // against subCodeLength below.
    codeLength += totalLength;

    subCodeLength += berTag.decode(is);
    if (berTag.equals(AccessControlObject.tag)) {

      commonAttributes = new AccessControlObject();
      // false is passed because the tag was just read and matched here.
      subCodeLength += commonAttributes.decodeSequence(is, false);

    }
    else {
      // Any other tag is fatal, because the first two elements have no fallback.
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
    // 0x80 and 0x20 are the context-specific class and the constructed flag, so this matches [0].
    if (berTag.equals(0x80, 0x20, 0)) {

      // The length octets of the [0] and [1] wrappers are counted but never checked against the
      // inner element.
      subCodeLength += length.decode(is);

      subClassAttributes = new KeyAttributes();
      // true is passed because the inner sequence still carries its own SEQUENCE tag inside the
      // [0] wrapper.
      subCodeLength += subClassAttributes.decodeSequence(is, true);

      // Reads the next tag here so that the [1] test below sees it whether or not [0] was present.
      subCodeLength += berTag.decode(is);

    }

    // If [0] was absent, the tag tested here is the one read for the [0] check; any tag other than
    // [1] ends in the exception below.
    if (berTag.equals(0x80, 0x20, 1)) {

      subCodeLength += length.decode(is);

      typeAttributes = new PublicDhKeyAttributes();
      subCodeLength += typeAttributes.decodeSequence(is, true);

      // Any trailing content or short read makes the lengths differ and falls through to the
      // exception.
      if (subCodeLength == totalLength) {
        return codeLength;
      }
    }

    // Reached when [1] is missing or the content count is off, for example a declared length of 40
    // octets with 38 actually read.
    throw new IOException("Unexpected end of sequence, length tag: " + 
            totalLength + ", actual sequence length: " + subCodeLength);
  }

  /**
   * Writes backwards: last field first, then its length, then its tag. typeAttributes,
   * classAttributes and commonAttributes must be non-null.
   */
  public int encodeSequence(OutputStream os, boolean withTag) throws IOException {

    int codeLength = 0;


    // true is passed so the inner SEQUENCE tag is written, which matches the decodeSequence(is,
    // true) call inside [1] on the decode side.
    codeLength += typeAttributes.encodeSequence(os, true);

    // At this point codeLength is only the [1] content, so this length covers exactly that
    // element.
    codeLength += BerLength.encodeLength(os, codeLength);

    //write tag: CONTEXT_CLASS, CONSTRUCTED, 1
    os.write(0xA1);
    codeLength += 1;


    if (subClassAttributes != null) {
      int sublength = subClassAttributes.encodeSequence(os, true);
      codeLength += sublength;

      // Uses sublength, not codeLength, because codeLength already includes the [1] element
      // written before it.
      codeLength += BerLength.encodeLength(os, sublength);

    //write tag: CONTEXT_CLASS, CONSTRUCTED, 0
    os.write(0xA0);
    codeLength += 1;

    }


    // The mandatory elements are written with their own tags, which decode reads itself before
    // calling decodeSequence with false.
    codeLength += classAttributes.encodeSequence(os, true);


    codeLength += commonAttributes.encodeSequence(os, true);


    // The outer length covers every content octet written so far; for example, 40 content octets
    // give the single length byte 0x28.
    codeLength += BerLength.encodeLength(os, codeLength);

    if (withTag) {
      codeLength += sequenceTag.encode(os);
    }

    return codeLength;
  }

  public AccessControlObject getCommonAttributes() {
    return commonAttributes;
  }

  /**
   * Required fields print a placeholder when null; the optional [0] group is left out entirely.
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
    // This separator is written whether or not subClassAttributes was printed, so the line before
    // typeAttributes always ends in a comma.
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

  public PrivateKeyDescription getClassAttributes() {
    return classAttributes;
  }

  public PublicDhKeyAttributes getTypeAttributes() {
    return typeAttributes;
  }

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

    /** The common key attributes (id, usage, key reference, algorithms). */
    public PrivateKeyDescription getKeyAttributes() {
        // Returns the same object as getClassAttributes.
        return classAttributes;
    }

    /** The common object attributes (label, flags, authId, access rules). */
    public AccessControlObject getObjectAttributes() {
        // Returns the same object as getCommonAttributes.
        return commonAttributes;
    }
}
