/*
 * Converts between a stream and these fields for a BER SEQUENCE of object attributes, an
 * auth-object part, an optional context [0] NULL and a context [1] key object, and prints it as
 * indented text. decodeContent reads the outer header, then reads each element tag in turn and
 * passes the content to that element's decoder, summing content bytes to match the declared
 * length. encodeContent writes the fields last to first into a reverse stream and writes the [0]
 * and [1] tag bytes by hand, unless encodedBytes replaces the whole content. decode and encode
 * include the SEQUENCE tag; the two-argument methods let an enclosing type that handles the tag
 * leave it out.
 */
package app.asn1.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.jasn1.ber.BerLength;
import org.openmuc.jasn1.ber.BerTag;
import org.openmuc.jasn1.ber.types.BerNull;
import org.openmuc.jasn1.ber.types.BerType;

/**
 * A SEQUENCE of common attributes, an AuthObject, an optional [0] NULL, and a required [1]
 * CioAuthKeyObject.
 */
public class InternalAuthObject implements Serializable, BerType {
  public static final BerTag sequenceTag = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 0x10);

  /**
   * When set, encodeContent writes these bytes in place of all fields and adds at most the tag.
   * They must therefore hold the length octets as well as the content.
   */
  public byte[] encodedBytes = null;

  public CommonObjectAttributes commonObjectAttributes = null;
  public AuthObject classAttributes = null;
  public BerNull subClassAttributes = null;
  public CioAuthKeyObject typeAttributes = null;

  public InternalAuthObject() {}

  @Override
  public int decode(InputStream is) throws IOException {
    return decodeContent(is, true);
  }

  public int decodeContent(InputStream is, boolean withTag) throws IOException {
    int codeLength = 0;
    BerTag berTag = new BerTag();

    if (withTag) {
      // withTag false means the caller has consumed the SEQUENCE tag, so the stream starts at the
      // length octets.
      codeLength += sequenceTag.decodeAndCheck(is);
    }
    BerLength length = new BerLength();
    codeLength += length.decode(is);
    // Content length only, matched against subCodeLength at the end; the value returned also
    // counts the tag and length header.
    int totalSequenceLength = length.val;
    int totalCodeLength = codeLength + totalSequenceLength;
    int subCodeLength = 0;

    subCodeLength += berTag.decode(is);
    if (!berTag.equals(CommonObjectAttributes.sequenceTag)) {
      throw new IOException("Tag does not match the mandatory sequence element tag.");
    }

    commonObjectAttributes = new CommonObjectAttributes();
    // Called with false because the tag was just read into berTag.
    subCodeLength += commonObjectAttributes.decodeContents(is, false);

    subCodeLength += berTag.decode(is);
    if (!berTag.equals(AuthObject.SEQUENCE_TAG)) {
      throw new IOException("Tag does not match the mandatory sequence element tag.");
    }

    classAttributes = new AuthObject();
    subCodeLength += classAttributes.decodeWith(is, false);

    subCodeLength += berTag.decode(is);
    // The [0] NULL is implicitly tagged and primitive. Its body is decoded without a tag, and then
    // the next tag is read for the [1] check.
    if (berTag.equals(BerTag.CONTEXT_CLASS, BerTag.PRIMITIVE, 0)) {
      subCodeLength += (subClassAttributes = new BerNull()).decode(is, false);
      // After this read, berTag holds the tag that follows the NULL. When [0] is absent it still
      // holds the tag read earlier, so one check below covers both cases.
      subCodeLength += berTag.decode(is);
    }

    // [1] is explicit: its wrapper length is read separately from the CioAuthKeyObject's own
    // encoding.
    if (berTag.equals(BerTag.CONTEXT_CLASS, BerTag.CONSTRUCTED, 1)) {
      subCodeLength += length.decode(is);
      // The wrapper length is counted in subCodeLength but not compared with what decodeValue
      // reports. Only the final total is checked against totalSequenceLength.
      subCodeLength += (typeAttributes = new CioAuthKeyObject()).decodeValue(is, true);
      if (subCodeLength != totalSequenceLength)
        throw new IOException("Unexpected end of sequence, length tag: " + totalSequenceLength
            + ", actual sequence length: " + subCodeLength);
    } else {
      // A missing [1] is reported with the length message rather than as a tag mismatch.
      throw new IOException("Unexpected end of sequence, length tag: " + totalSequenceLength
          + ", actual sequence length: " + subCodeLength);
    }

    // For example, a one-byte tag, one length byte and declared content of 50 return 52, however
    // the inner elements split those 50 bytes.
    return totalCodeLength;
  }

  @Override
  public int encode(OutputStream os) throws IOException {
    return encodeContent(os, true);
  }

  /**
   * Output is written back to front, so each element's content comes before its length and tag.
   * Fields are visited from last to first.
   */
  public int encodeContent(OutputStream os, boolean withTag) throws IOException {
    if (encodedBytes != null) {
      for (int i = encodedBytes.length - 1; i >= 0; i--) {
        os.write(encodedBytes[i]);
      }
      if (withTag) {
        return sequenceTag.encode(os) + encodedBytes.length;
      } else {
        return encodedBytes.length;
      }
    }

    int codeLength = 0;

    // typeAttributes must be set unless encodedBytes is. It is encoded with its own tag inside the
    // [1] wrapper.
    codeLength += typeAttributes.encodeValue(os, true);
    // Here codeLength holds only the [1] content, so this length wraps exactly that part.
    codeLength += BerLength.encodeLength(os, codeLength);

    // write tag: CONTEXT_CLASS, CONSTRUCTED, 1
    os.write(0xA1);
    codeLength += 1;

    if (subClassAttributes != null) {
      // Encoding the NULL without its tag gives only its length byte, and the [0] tag is then
      // written by hand as a single primitive context byte.
      codeLength += subClassAttributes.encode(os, false);
      os.write(BerTag.CONTEXT_CLASS | BerTag.PRIMITIVE | 0);
      codeLength += 1;
    }

    // classAttributes and commonObjectAttributes must be non-null; typeAttributes was already
    // required above.
    codeLength += classAttributes.encodeWith(os, true);
    codeLength += commonObjectAttributes.encodeContents(os, true);
    // The outer length covers all four parts written so far.
    codeLength += BerLength.encodeLength(os, codeLength);
    if (withTag) {
      // With withTag false the returned count leaves out the tag, which matches what
      // decodeContent(false) expects the caller to have read.
      codeLength += sequenceTag.encode(os);
    }

    return codeLength;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    appendTo(sb, 0);

    return sb.toString();
  }

  /**
   * Required fields print a placeholder when null. The optional NULL line and its separator appear
   * only when set, and each nesting depth adds one tab.
   */
  public void appendTo(StringBuilder sb, int depth) {
    sb.append("{");
    sb.append("\n");

    for (int i = 0; i < depth + 1; i++) {
      sb.append("\t");
    }

    if (commonObjectAttributes != null) {
      sb.append("commonObjectAttributes: ");
      commonObjectAttributes.appendTo(sb, depth + 1);
    } else {
      sb.append("commonObjectAttributes: <empty-required-field>");
    }
    sb.append(",\n");

    for (int i = 0; i < depth + 1; i++) {
      sb.append("\t");
    }

    if (classAttributes != null) {
      sb.append("classAttributes: ");
      classAttributes.appendTo(sb, depth + 1);
    } else {
      sb.append("classAttributes: <empty-required-field>");
    }

    if (subClassAttributes != null) {
      sb.append(",\n");

      for (int i = 0; i < depth + 1; i++) {
        sb.append("\t");
      }

      sb.append("subClassAttributes: ").append(subClassAttributes);
    }
    sb.append(",\n");

    for (int i = 0; i < depth + 1; i++) {
      sb.append("\t");
    }

    if (typeAttributes != null) {
      sb.append("typeAttributes: ");
      typeAttributes.appendTo(sb, depth + 1);
    } else {
      sb.append("typeAttributes: <empty-required-field>");
    }
    sb.append("\n");

    for (int i = 0; i < depth; i++) {
      sb.append("\t");
    }
    sb.append("}");
  }
}
