/*
 * Maps an ASN.1 SEQUENCE of four elements to and from BER with jasn1: mandatory
 * commonObjectAttributes and classAttributes, an optional NULL subClassAttributes, and
 * typeAttributes wrapped in an explicit context-specific constructed tag [1]. decodeBody reads
 * them in that order, rejects a missing mandatory tag, and requires the contents to fill the outer
 * length exactly. encodeBody writes the elements in reverse, back to front, followed by the outer
 * length and the sequence tag. A non-null encodedBytes replaces field encoding, and appendTo
 * prints each field with placeholders for absent mandatory ones.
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

public class ObjectTemplate implements Serializable, BerType
{

  public static final BerTag sequenceTag = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 0x10);

  public byte[] encodedBytes = null;

  public CommonObjectAttributes commonObjectAttributes = null;
  public ApplicationTitle classAttributes = null;
  public BerNull subClassAttributes = null;
  public IdValuePair typeAttributes = null;

  public ObjectTemplate()
  {
  }

  public int decode(InputStream is) throws IOException
  {
    return decodeBody(is, true);
  }

  public int decodeBody(InputStream is, boolean explicit) throws IOException
  {
    BerTag berTag = new BerTag();
    int subCodeLength = 0;
    int codeLength = 0;

    if (explicit) {
      subCodeLength += sequenceTag.decodeAndCheck(is);
    }

    BerLength length = new BerLength();
    subCodeLength += length.decode(is);
    // kept aside because length is reused for the explicit typeAttributes tag
    int totalLength = length.val;
    codeLength += subCodeLength + totalLength;

    // only the contents are counted from here on
    subCodeLength = 0;
    // Each element decoder below reads only its contents. The tag read here and after each element
    // decides which element comes next.
    subCodeLength += berTag.decode(is);

    // commonObjectAttributes
    if (!berTag.equals(CommonObjectAttributes.sequenceTag)) {
      throw new IOException("Tag does not match the mandatory sequence element tag.");
    }
    commonObjectAttributes = new CommonObjectAttributes();
    subCodeLength += commonObjectAttributes.decodeContents(is, false);
    // Reads ahead the identifier of the element after commonObjectAttributes, which must then be
    // the classAttributes tag.
    subCodeLength += berTag.decode(is);

    // classAttributes
    if (!berTag.equals(ApplicationTitle.TAG)) {
      throw new IOException("Tag does not match the mandatory sequence element tag.");
    }
    classAttributes = new ApplicationTitle();
    subCodeLength += classAttributes.decodeSequence(is, false);
    subCodeLength += berTag.decode(is);

    // subClassAttributes
    if (berTag.equals(BerNull.tag)) {
      subClassAttributes = new BerNull();
      subCodeLength += subClassAttributes.decode(is, false);
      subCodeLength += berTag.decode(is);
    }

    // typeAttributes
    if (berTag.equals(BerTag.CONTEXT_CLASS, BerTag.CONSTRUCTED, 1)) {
      // Reads the length of the [1] wrapper and counts it toward the total. typeAttributes then
      // decodes its own tag and length, since it is called with explicit set to true.
      subCodeLength += length.decode(is);
      typeAttributes = new IdValuePair();
      subCodeLength += typeAttributes.decodeSequence(is, true);
      // Only an exact match with the saved outer length succeeds. A missing [1] element also ends
      // in the exception below.
      if (subCodeLength == totalLength) {
        return codeLength;
      }
    }

    throw new IOException("Unexpected end of sequence, length tag: " + totalLength + ", actual sequence length: "
        + subCodeLength);
  }

  public int encode(OutputStream os) throws IOException
  {
    return encodeBody(os, true);
  }

  public int encodeBody(OutputStream os, boolean explicit) throws IOException
  {
    if (encodedBytes != null) {
      for (int i = encodedBytes.length - 1; i >= 0; i--) {
        os.write(encodedBytes[i]);
      }
      if (explicit) {
        return sequenceTag.encode(os) + encodedBytes.length;
      }
      else {
        return encodedBytes.length;
      }

    }
    int codeLength = 0;
    // Encoding starts with the last element because the stream fills from the end.
    codeLength += typeAttributes.encodeSequence(os, true);

    // The wrapper length equals the bytes of typeAttributes alone. For example, a 20-byte
    // typeAttributes gets a one-byte length, and with the 0xA1 tag the wrapper totals 22 bytes.
    codeLength += BerLength.encodeLength(os, codeLength);
    // 0xA1 is the single identifier byte that decodeBody matches as context-specific, constructed,
    // number 1.
    os.write(0xA1);
    codeLength += 1;

    if (subClassAttributes != null) {
      codeLength += subClassAttributes.encode(os, true);
    }

    // classAttributes and then commonObjectAttributes follow in reverse of decode order, each with
    // its own tag.
    codeLength += classAttributes.encodeSequence(os, true);

    codeLength += commonObjectAttributes.encodeContents(os, true);

    // The outer length counts every element byte written so far, including the [1] wrapper.
    codeLength += BerLength.encodeLength(os, codeLength);

    if (explicit) {
      codeLength += sequenceTag.encode(os);
    }

    return codeLength;
  }

  public void appendTo(StringBuilder sb, int indentLevel)
  {
    sb.append("{");
    sb.append("\n");
    for (int j = 0; j < indentLevel + 1; j++) {
      sb.append("\t");
    }
    if (commonObjectAttributes != null) {
      sb.append("commonObjectAttributes: ");
      commonObjectAttributes.appendTo(sb, indentLevel + 1);
    }
    else {
      sb.append("commonObjectAttributes: <empty-required-field>");
    }
    sb.append(",\n");
    for (int j = 0; j < indentLevel + 1; j++) {
      sb.append("\t");
    }
    if (classAttributes != null) {
      sb.append("classAttributes: ");
      classAttributes.appendTo(sb, indentLevel + 1);
    }
    else {
      sb.append("classAttributes: <empty-required-field>");
    }
    // The optional NULL is printed only when present, together with its own separator.
    if (subClassAttributes != null) {
      sb.append(",\n");
      for (int j = 0; j < indentLevel + 1; j++) {
        sb.append("\t");
      }
      sb.append("subClassAttributes: ").append(subClassAttributes);
    }
    sb.append(",\n");
    for (int j = 0; j < indentLevel + 1; j++) {
      sb.append("\t");
    }
    // typeAttributes is printed through appendSequence rather than appendTo, and a null value
    // shows the required-field placeholder.
    if (typeAttributes != null) {
      sb.append("typeAttributes: ");
      typeAttributes.appendSequence(sb, indentLevel + 1);
    }
    else {
      sb.append("typeAttributes: <empty-required-field>");
    }
    sb.append("\n");
    for (int j = 0; j < indentLevel; j++) {
      sb.append("\t");
    }
    sb.append("}");
  }

  public String toString()
  {
    StringBuilder sb = new StringBuilder();
    appendTo(sb, 0);
    return sb.toString();
  }
}
