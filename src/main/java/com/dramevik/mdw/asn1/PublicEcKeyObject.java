/*
 * Decodes and encodes a BER SEQUENCE for an EC public key object, in the same element order as the
 * DH object: common object attributes, a key description, optional [0] key attributes, and a
 * mandatory [1] wrapper, here around an ExtendedKeyRecord. decodeSequence reads each tag before
 * dispatching and requires the content octets to sum to the declared length. encodeSequence writes
 * the elements back to front into a reverse-writing stream, so the outer tag lands first.
 * commonAttributes, classAttributes and typeAttributes must all hold values before encode is
 * called. PublicKeyType calls both coding methods with withTag false.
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
 * Same layout as the other key types, with an ExtendedKeyRecord as the [1] group; the setters
 * allow building one for encoding.
 */
public  final class PublicEcKeyObject 
        implements Serializable, BerType  {

  /**
   * The SEQUENCE tag, shared by decode, which checks it only when withTag is true, and by encode,
   * which writes it last.
   */
  private static BerTag sequenceTag = new BerTag(
                                        BerTag.UNIVERSAL_CLASS, 
                                        BerTag.CONSTRUCTED,
                                        16);

  private byte[] rawBytes = null;

  private AccessControlObject commonAttributes = null;

  private PrivateKeyDescription classAttributes = null;

  private KeyAttributes subClassAttributes = null;

  private ExtendedKeyRecord typeAttributes = null;


  public PublicEcKeyObject() {
  }

  /**
   * Returns the total octets read. The two leading groups are mandatory and checked by tag, [0] is
   * optional and [1] is required.
   */
  public int decodeSequence(InputStream is, boolean withTag) throws IOException {

    int codeLength = 0;
    // counts only the content octets, checked against the length field
    int subCodeLength = 0;
    BerTag berTag = new BerTag();

    // When withTag is false, the caller has already consumed the outer tag.
    if (withTag) {

      codeLength += sequenceTag.decodeAndCheck(is);
    }

    BerLength length = new BerLength();
    codeLength += length.decode(is);

    int totalLength = length.val;
    // Counted before the content is read; correctness rests on the equality check against
    // subCodeLength.
    codeLength += totalLength;

    subCodeLength += berTag.decode(is);
    if (berTag.equals(AccessControlObject.tag)) {

      commonAttributes = new AccessControlObject();
      // false is passed because the tag was read and matched just above.
      subCodeLength += commonAttributes.decodeSequence(is, false);

    }
    else {
      // commonAttributes must come first, and nothing searches for it later in the stream.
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
    // Matches context-specific constructed [0]; any other tag falls through to the [1] test.
    if (berTag.equals(0x80, 0x20, 0)) {

      // The wrapper length is read and counted but not compared with what the inner decode
      // consumes.
      subCodeLength += length.decode(is);

      subClassAttributes = new KeyAttributes();
      // true is passed because the [0] wrapper is explicit and the inner SEQUENCE carries its own
      // tag.
      subCodeLength += subClassAttributes.decodeSequence(is, true);

      // Fetches the tag for the [1] check; without [0], the tag from the previous read is tested
      // instead.
      subCodeLength += berTag.decode(is);

    }

    if (berTag.equals(0x80, 0x20, 1)) {

      subCodeLength += length.decode(is);

      typeAttributes = new ExtendedKeyRecord();
      // Called with true, the same flag encode passes to encodeBody, so both sides agree on
      // whether the record's own tag is present.
      subCodeLength += typeAttributes.decodeBody(is, true);

      // Only an exact match of content octets to the declared length returns; otherwise the
      // exception below is thrown.
      if (subCodeLength == totalLength) {
        return codeLength;
      }
    }

    // For example, a declared length of 60 with 58 octets read, or a missing [1], ends up here.
    throw new IOException("Unexpected end of sequence, length tag: " + 
            totalLength + ", actual sequence length: " + subCodeLength);
  }

  /**
   * Backward encoding: content, then length, then tag. The set setters must have supplied
   * commonAttributes, classAttributes and typeAttributes, since none is null-checked.
   */
  public int encodeSequence(OutputStream os, boolean withTag) throws IOException {

    int codeLength = 0;


    // Written first because the stream fills back to front, so [1] ends up last in the output.
    codeLength += typeAttributes.encodeBody(os, true);

    // codeLength equals only the [1] content here, e.g. 20 octets give length byte 0x14 followed
    // by tag 0xA1.
    codeLength += BerLength.encodeLength(os, codeLength);

    //write tag: CONTEXT_CLASS, CONSTRUCTED, 1
    os.write(0xA1);
    codeLength += 1;


    if (subClassAttributes != null) {
      int sublength = subClassAttributes.encodeSequence(os, true);
      // Added to the running total so that the outer length written below covers it.
      codeLength += sublength;

      // Must use sublength; codeLength would wrongly include the earlier [1] element.
      codeLength += BerLength.encodeLength(os, sublength);

    //write tag: CONTEXT_CLASS, CONSTRUCTED, 0
    os.write(0xA0);
    codeLength += 1;

    }


    // Written with its own tag, which decode reads separately before calling decodeSequence with
    // false.
    codeLength += classAttributes.encodeSequence(os, true);


    codeLength += commonAttributes.encodeSequence(os, true);


    // The SEQUENCE length spans all fields and headers written above.
    codeLength += BerLength.encodeLength(os, codeLength);

    // With withTag false, the caller writes the outer tag, as PublicKeyType does with [0].
    if (withTag) {
      codeLength += sequenceTag.encode(os);
    }

    return codeLength;
  }

  public AccessControlObject getCommonAttributes() {
    return commonAttributes;
  }

  /**
   * The setters only replace a field; nothing is checked until encode runs.
   */
  public void setClassAttributes(PrivateKeyDescription classAttributes) {
    this.classAttributes = classAttributes;
  }

  public void setCommonAttributes(AccessControlObject commonAttributes) {
    this.commonAttributes = commonAttributes;
  }

  public void setTypeAttributes(ExtendedKeyRecord typeAttributes) {
    this.typeAttributes = typeAttributes;
  }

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
    // The comma is appended unconditionally, separating classAttributes or subClassAttributes from
    // typeAttributes.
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

  public ExtendedKeyRecord getTypeAttributes() {
    return typeAttributes;
  }

  @Override
  public int decode(InputStream is) throws IOException {
    return decodeSequence(is, true);
  }

  @Override
  public int encode(OutputStream os) throws IOException {
    // Passing true writes the universal SEQUENCE tag, whereas PublicKeyType calls encodeSequence
    // directly with false.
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
