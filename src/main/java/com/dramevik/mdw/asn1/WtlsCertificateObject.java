/*
 * Decodes and encodes a BER SEQUENCE of an access-control object, a certificate entry, an optional
 * [0] NULL and an explicit [1] ValueOnlySequence. decodeBody checks each element tag in nested
 * branches and fills the private fields one by one. A mismatch at any level throws, and success
 * needs the consumed content to match the declared length exactly. encodeBody writes the fields
 * last first into a reverse stream. No setters exist, so encoding relies on fields left by an
 * earlier decodeBody; appendTo and toString print them.
 */
package com.dramevik.mdw.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.mdw.jasn1.ber.BerLength;
import org.openmuc.mdw.jasn1.ber.BerTag;
import org.openmuc.mdw.jasn1.ber.types.BerNull;
import org.openmuc.mdw.jasn1.ber.types.BerType;

/**
 * Same layout as the other PKCS15 object wrappers, with a ValueOnlySequence as the [1] type attribute.
 */
public final class WtlsCertificateObject
implements Serializable, BerType {
  /**
   * Universal class 0, constructed 32, number 16: the SEQUENCE tag read when withTag is true and
   * written by encode.
   */
  private static BerTag sequenceTag = new BerTag(0, 32, 16);
  private byte[] rawBytes = null;
  private AccessControlObject commonObjectAttributes = null;
  private CertificateEntry classAttributes = null;
  private BerNull subClassAttributes = null;
  private ValueOnlySequence typeAttributes = null;

  public int decodeBody(InputStream stream, boolean withTag)
  throws IOException {
    BerLength length = new BerLength();
    BerTag tag = new BerTag();
    int codeLength = 0;
    // When withTag is false the SEQUENCE tag must already have been consumed by the caller, and
    // only the length is read.
    if(withTag)
      codeLength = sequenceTag.decodeAndCheck(stream);
    int headerLength = codeLength + length.decode(stream);
    int contentLength = length.val;
    // totalLength adds the header to the content; with 2 header bytes and 40 content bytes it is
    // 42, the value returned on success.
    int totalLength = headerLength + contentLength;
    // codeLength restarts at the first element tag so it measures content bytes against
    // contentLength.
    codeLength = 0 + tag.decode(stream);
    // The checks nest so that each matched tag leads to the next field, and the throw at each
    // level names the missing element.
    if(tag.equals(AccessControlObject.tag)) {
      // decodeSequence also reads the following tag, which the nested check then tests.
      codeLength += (this.commonObjectAttributes = new AccessControlObject()).decodeSequence(stream, false) + tag.decode(stream);
      if(tag.equals(CertificateEntry.sequenceTag)) {
        codeLength += (this.classAttributes = new CertificateEntry()).decodeContent(stream, false) + tag.decode(stream);
        // The [0] NULL is optional; without it the tag already read must be [1].
        if(tag.equals(128, 0, 0)) {
          // The tag was matched just above, so the NULL is decoded without it.
          codeLength += (this.subClassAttributes = new BerNull()).decode(stream, false) + tag.decode(stream);
        }
        // 128 + 32 + 1 is 161, the explicit [1] tag byte that encodeBody writes.
        if(tag.equals(128, 32, 1)) {
          // The length after [1] is consumed but not compared with what decodeValue reads.
          codeLength += length.decode(stream) + (this.typeAttributes = new ValueOnlySequence()).decodeBody(stream, true);
          // Only an exact match of consumed and declared content length returns; otherwise the
          // exception below is thrown.
          if(codeLength == contentLength) {
            codeLength = totalLength;
            return codeLength;
          }
        }
        // Reached when the [1] element is missing or the lengths disagree.
        throw new IOException((("Unexpected end of sequence, length tag: " + contentLength) + ", actual sequence length: ") + codeLength);
      }
      // Thrown when the second element tag is not the certificate entry tag.
      throw new IOException("Tag does not match the mandatory sequence element tag.");
    }
    // Thrown when the first element tag is not the access-control tag.
    throw new IOException("Tag does not match the mandatory sequence element tag.");
  }

  /**
   * Elements are written in reverse order, last first, so lengths precede content in the reversed
   * output.
   */
  public int encodeBody(OutputStream stream, boolean withTag)
  throws IOException {
    // typeAttributes, classAttributes and commonObjectAttributes must be set or this throws
    // NullPointerException.
    int codeLength = this.typeAttributes.encodeBody(stream, true);
    // This length covers only the ValueOnlySequence encoding, inside the explicit [1] wrapper.
    codeLength += 0 + BerLength.encodeLength(stream, codeLength);
    // explicit context-specific constructed tag [1]
    stream.write(161);
    codeLength += 1;
    BerNull subClass = this.subClassAttributes;
    // The NULL body goes out before its 128 tag byte because the stream is reversed; decodeBody
    // looks for it with tag.equals(128, 0, 0).
    if(subClass != null) {
      codeLength += subClass.encode(stream, false);
      // implicit context-specific tag [0]
      stream.write(128);
      codeLength += 1;
    }
    // classAttributes is written before commonObjectAttributes so that, once reversed,
    // commonObjectAttributes leads the content as decodeBody requires.
    codeLength += this.classAttributes.encodeContent(stream, true) + this.commonObjectAttributes.encodeSequence(stream, true);
    // The outer length spans every element written above, the [1] header byte and optional NULL
    // included.
    codeLength += BerLength.encodeLength(stream, codeLength);
    // With withTag false only the length and content are produced, and the returned count excludes
    // the tag.
    if(withTag) {
      codeLength += sequenceTag.encode(stream);
    }

    return codeLength;
  }

  /**
   * Required fields that are null print a placeholder, keeping toString usable on incomplete
   * objects.
   */
  public void appendTo(StringBuilder builder, int indentLevel) {
    // token holds a tab after these steps and is reused by every indentation loop below.
    String token = "{";
    builder.append(token);
    token = "\n";
    builder.append(token);
    token = "\t";
    int i;
    for(i = 0; i < indentLevel + 1; ++i) {
      builder.append("\t");
    }
    if(this.commonObjectAttributes != null) {
      builder.append("commonObjectAttributes: ");
      this.commonObjectAttributes.appendTo(builder, indentLevel + 1);
    } else {
      builder.append("commonObjectAttributes: <empty-required-field>");
    }
    builder.append(",\n");
    for(i = 0; i < indentLevel + 1; ++i) {
      builder.append(token);
    }
    if(this.classAttributes != null) {
      builder.append("classAttributes: ");
      this.classAttributes.appendTo(builder, indentLevel + 1);
    } else {
      builder.append("classAttributes: <empty-required-field>");
    }
    // The optional NULL and the comma before it appear only when it was decoded; the other three
    // fields always print, using a placeholder when they are null.
    BerNull subClass = this.subClassAttributes;
    if(subClass != null) {
      builder.append(",\n");
      for(i = 0; i < indentLevel + 1; ++i) {
        builder.append(token);
      }
      builder.append("subClassAttributes: ").append(subClass);
    }
    builder.append(",\n");
    for(i = 0; i < indentLevel + 1; ++i) {
      builder.append(token);
    }
    if(this.typeAttributes != null) {
      builder.append("typeAttributes: ");
      this.typeAttributes.appendTo(builder, indentLevel + 1);
    } else {
      builder.append("typeAttributes: <empty-required-field>");
    }
    builder.append("\n");
    for(i = 0; i < indentLevel; ++i) {
      builder.append(token);
    }
    builder.append("}");
  }

  @Override
  public int decode(InputStream stream)
  throws IOException {
    // The public entry points always include the SEQUENCE tag.
    return this.decodeBody(stream, true);
  }

  @Override
  public int encode(OutputStream stream)
  throws IOException {
    return this.encodeBody(stream, true);
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    this.appendTo(builder, 0);
    return builder.toString();
  }
}
