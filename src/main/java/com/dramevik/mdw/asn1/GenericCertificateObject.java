/*
 * Decodes and encodes a BER SEQUENCE of four elements in fixed order: an AccessControlObject, a
 * CertificateEntry, an optional implicit [0] NULL, and GenericCertificateAttributes inside an
 * explicit [1] wrapper. decodeBody reads the header and walks the elements. Each step decodes one
 * element and reads the next tag in the same expression, and at the end the consumed bytes are
 * compared with the declared length. encodeBody mirrors this backwards, from the [1] wrapper to
 * the first element, then writes the outer length and tag. decode and encode always include the
 * tag; appendTo and toString format the fields as an indented block.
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
 * A BER SEQUENCE of common object attributes, class attributes, an optional [0] NULL and an
 * explicit [1] type attribute block, decoded and encoded in that order.
 */
public final class GenericCertificateObject
implements Serializable, BerType {
  /**
   * Universal, constructed, number 16 is the SEQUENCE tag. It is checked or written only when
   * withTag is true.
   */
  private static BerTag sequenceTag = new BerTag(0, 32, 16);
  private byte[] rawBytes = null;
  private AccessControlObject commonObjectAttributes = null;
  private CertificateEntry classAttributes = null;
  private BerNull subClassAttributes = null;
  /**
   * typeAttributes, classAttributes and commonObjectAttributes must be set before encoding.
   * subClassAttributes may stay null.
   */
  private GenericCertificateAttributes typeAttributes = null;

  public int decodeBody(InputStream stream, boolean withTag)
  throws IOException {
    BerLength length = new BerLength();
    BerTag tag = new BerTag();
    int codeLength = 0;
    if(withTag)
      codeLength = sequenceTag.decodeAndCheck(stream);
    // headerLength is the tag bytes (0 when withTag is false) plus the length bytes. Example: a
    // 1-byte tag and a 2-byte length declaring 300 give totalLength 3 + 300 = 303.
    int headerLength = codeLength + length.decode(stream);
    int contentLength = length.val;
    int totalLength = headerLength + contentLength;
    // From here codeLength counts content bytes only, so it can be compared with the declared
    // contentLength.
    codeLength = 0 + tag.decode(stream);
    if(!tag.equals(AccessControlObject.tag))
      throw new IOException("Tag does not match the mandatory sequence element tag.");
    // Each decode call also reads the next tag, so the following check sees the tag of the next
    // element.
    codeLength += (this.commonObjectAttributes = new AccessControlObject()).decodeSequence(stream, false) + tag.decode(stream);
    if(!tag.equals(CertificateEntry.sequenceTag))
      throw new IOException("Tag does not match the mandatory sequence element tag.");
    // false because the CertificateEntry tag was already read and checked above. The trailing
    // tag.decode fetches the tag of the optional [0] or the [1] element.
    codeLength += (this.classAttributes = new CertificateEntry()).decodeContent(stream, false) + tag.decode(stream);
    // The [0] NULL is optional; when absent, the tag already read must be the [1] tag.
    if(tag.equals(128, 0, 0)) {
      // Reading the next tag after the NULL lets the [1] check below see it. An absent [0] leaves
      // subClassAttributes null.
      codeLength += (this.subClassAttributes = new BerNull()).decode(stream, false) + tag.decode(stream);
    }
    // 128, 32, 1 is context class, constructed, number 1. Any other tag here falls through to the
    // exception.
    if(tag.equals(128, 32, 1)) {
      // The length after the explicit [1] tag is read and counted but not checked against what the
      // inner decode consumes.
      codeLength += length.decode(stream) + (this.typeAttributes = new GenericCertificateAttributes()).decodeSequence(stream, true);
      // Any mismatch between consumed and declared content length, or a missing [1] element, ends
      // in the exception below.
      if(codeLength == contentLength) {
        // The return value covers the whole element, header included, not just the content used in
        // the comparison.
        codeLength = totalLength;
        return codeLength;
      }
    }
    throw new IOException((("Unexpected end of sequence, length tag: " + contentLength) + ", actual sequence length: ") + codeLength);
  }

  /**
   * Writes backwards, from the last element to the first, so each length is known before its
   * header; the stream must accept reversed output.
   */
  public int encodeBody(OutputStream stream, boolean withTag)
  throws IOException {
    // typeAttributes, classAttributes and commonObjectAttributes must be non-null or this throws
    // NullPointerException.
    int codeLength = this.typeAttributes.encodeSequence(stream, true);
    // The length here covers only the inner type attribute encoding, as required for the explicit
    // [1] wrapper.
    codeLength += 0 + BerLength.encodeLength(stream, codeLength);
    // explicit context-specific constructed tag [1]
    stream.write(161);
    // Example: a 40-byte type attribute encoding gives 40 + 1 length byte + 1 tag byte = 42 bytes
    // so far.
    codeLength += 1;
    BerNull subClass = this.subClassAttributes;
    if(subClass != null) {
      // With false, BerNull writes only its length, which is why the [0] tag byte 128 is written
      // by hand afterwards.
      codeLength += subClass.encode(stream, false);
      // implicit context-specific tag [0]
      stream.write(128);
      codeLength += 1;
    }
    // classAttributes is written before commonObjectAttributes because elements go out
    // last-to-first, and each writes its own tag.
    codeLength += this.classAttributes.encodeContent(stream, true) + this.commonObjectAttributes.encodeSequence(stream, true);
    // Outer length covers all elements written so far, including the [1] header byte and optional
    // NULL.
    codeLength += BerLength.encodeLength(stream, codeLength);
    if(withTag) {
      // With withTag false the output starts at the length, matching decodeBody, which then skips
      // the tag check.
      codeLength += sequenceTag.encode(stream);
    }

    return codeLength;
  }

  /**
   * Missing required fields print a placeholder instead of failing, so toString works on partly
   * filled objects.
   */
  public void appendTo(StringBuilder builder, int indentLevel) {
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
    BerNull subClass = this.subClassAttributes;
    // The optional field is left out entirely when null rather than shown as a placeholder, and
    // its leading ",\n" is added only in that case.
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
      this.typeAttributes.appendAsString(builder, indentLevel + 1);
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
    // true means the SEQUENCE tag is always expected at the start of the stream.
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
