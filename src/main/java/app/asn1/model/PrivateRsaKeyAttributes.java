/*
 * Reads and writes a BER SEQUENCE of a required PathEntry, a required INTEGER modulusLength and an
 * optional ParamsChoice into public fields. decodeBody reads each element's tag ahead, checks the
 * required ones and hands the last tag to the CHOICE decoder. Decoding stops early when the
 * declared content length is used up after modulusLength. encodeBody writes in reverse field order
 * into a back-to-front stream, or replays encodedBytes instead.
 */
package app.asn1.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.jasn1.ber.BerLength;
import org.openmuc.jasn1.ber.BerTag;
import org.openmuc.jasn1.ber.types.BerInteger;
import org.openmuc.jasn1.ber.types.BerType;

/**
 * SEQUENCE of required value and modulusLength, then an optional keyInfo CHOICE.
 */
public class PrivateRsaKeyAttributes implements Serializable, BerType
{

  public static final BerTag sequenceTag = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 0x10);

  /**
   * Holds length and contents without the tag, since encodeBody adds sequenceTag when explicit is
   * true. When set, it overrides all fields.
   */
  public byte[] encodedBytes = null;

  public PathEntry value = null;
  public BerInteger modulusLength = null;
  public ParamsChoice keyInfo = null;

  @Override
  public int decode(InputStream is) throws IOException
  {
    return decodeBody(is, true);
  }

  /**
   * explicit true reads and checks the SEQUENCE tag first; false is for callers that already
   * consumed it.
   */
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
    // codeLength is fixed here as header plus declared length. For example, a 1-byte tag, a 1-byte
    // length and 25 content bytes give 27.
    codeLength += subCodeLength + length.val;

    // only the contents are counted from here on
    subCodeLength = 0;
    subCodeLength += berTag.decode(is);

    // value
    if (!berTag.equals(PathEntry.sequenceTag)) {
      throw new IOException("Tag does not match the mandatory sequence element tag.");
    }
    value = new PathEntry();
    // False because the PathEntry SEQUENCE tag was consumed just above.
    subCodeLength += value.decodeValue(is, false);
    // Reads ahead the tag that the modulusLength check below needs.
    subCodeLength += berTag.decode(is);

    // modulusLength
    if (!berTag.equals(BerInteger.tag)) {
      throw new IOException("Tag does not match the mandatory sequence element tag.");
    }
    modulusLength = new BerInteger();
    // False because the INTEGER tag was already matched, so only its length and value octets
    // remain.
    subCodeLength += modulusLength.decode(is, false);

    // Ending here, right after modulusLength, leaves keyInfo null.
    if (subCodeLength == length.val) {
      return codeLength;
    }
    subCodeLength += berTag.decode(is);

    // keyInfo
    keyInfo = new ParamsChoice();
    // The tag already read is handed to the CHOICE, so it is not read twice.
    subCodeLength += keyInfo.decodeWith(is, berTag);

    // A CHOICE that reads fewer or more bytes than are left in the declared contents falls through
    // to the exception.
    if (subCodeLength == length.val) {
      return codeLength;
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
    // keyInfo is written first as the last field; value and modulusLength must be non-null.
    if (keyInfo != null) {
      codeLength += keyInfo.encode(os);
    }

    // True writes the INTEGER tag, which decodeBody checks against BerInteger.tag.
    codeLength += modulusLength.encode(os, true);

    codeLength += value.encodeValue(os, true);

    // The length covers keyInfo, modulusLength and value, including each element's own tag and
    // length octets.
    codeLength += BerLength.encodeLength(os, codeLength);

    if (explicit) {
      codeLength += sequenceTag.encode(os);
    }

    return codeLength;
  }

  /**
   * @return the modulusLength
   */
  public BerInteger getModulusLength()
  {
    return modulusLength;
  }

  /**
   * modulusLength is appended through its own string form, and keyInfo is omitted along with its
   * separator when null.
   */
  public void appendTo(StringBuilder sb, int indentLevel)
  {
    sb.append("{");
    sb.append("\n");
    for (int j = 0; j < indentLevel + 1; j++) {
      sb.append("\t");
    }
    if (value != null) {
      sb.append("value: ");
      value.appendFields(sb, indentLevel + 1);
    }
    else {
      sb.append("value: <empty-required-field>");
    }
    sb.append(",\n");
    for (int j = 0; j < indentLevel + 1; j++) {
      sb.append("\t");
    }
    if (modulusLength != null) {
      sb.append("modulusLength: ").append(modulusLength);
    }
    else {
      sb.append("modulusLength: <empty-required-field>");
    }
    if (keyInfo != null) {
      sb.append(",\n");
      for (int j = 0; j < indentLevel + 1; j++) {
        sb.append("\t");
      }
      sb.append("keyInfo: ");
      keyInfo.appendTo(sb, indentLevel + 1);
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
