/*
 * Maps an ASN.1 SEQUENCE with a single mandatory ENUMERATED field to and from BER using jasn1.
 * decodeBody reads the optional sequence tag, the length and the enumerated value, and accepts it
 * only if that value fills the stated length exactly. encodeBody writes the value, its length and
 * then the tag back to front. A non-null encodedBytes short-circuits encoding, and appendTo
 * formats the field as indented text.
 */
package app.asn1.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.jasn1.ber.BerLength;
import org.openmuc.jasn1.ber.BerTag;
import org.openmuc.jasn1.ber.types.BerEnum;
import org.openmuc.jasn1.ber.types.BerType;

public class EyeRecord implements Serializable, BerType
{

  public static final BerTag sequenceTag = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 0x10);

  public byte[] encodedBytes = null;

  public BerEnum eye = null;

  public EyeRecord()
  {
  }

  @Override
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
    // The returned total is the tag and length bytes read here plus the content length. For
    // example, a three-byte enumerated element under a one-byte tag and length gives 1 + 1 + 3 =
    // 5.
    codeLength += subCodeLength + length.val;

    // only the contents are counted from here on
    subCodeLength = 0;
    subCodeLength += berTag.decode(is);

    // eye
    if (berTag.equals(BerEnum.tag)) {
      eye = new BerEnum();
      subCodeLength += eye.decode(is, false);
      // A missing field, a different tag, or extra or missing content leads to the IOException
      // below.
      if (subCodeLength == length.val) {
        return codeLength;
      }
    }

    throw new IOException("Unexpected end of sequence, length tag: " + length.val + ", actual sequence length: "
        + subCodeLength);
  }

  @Override
  public int encode(OutputStream os) throws IOException
  {
    return encodeBody(os, true);
  }

  public int encodeBody(OutputStream os, boolean explicit) throws IOException
  {
    if (encodedBytes != null) {
      for (int i = encodedBytes.length - 1; i >= 0; i--) {
        // Writing from the last index keeps the stored byte order once the reverse-filling stream
        // is read forward.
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
    // eye is encoded with its own tag, and the byte count returned sizes the length prefix written
    // next.
    codeLength += eye.encode(os, true);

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
    if (eye != null) {
      sb.append("eye: ").append(eye);
    }
    else {
      // A null field prints as a placeholder instead of failing.
      sb.append("eye: <empty-required-field>");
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
