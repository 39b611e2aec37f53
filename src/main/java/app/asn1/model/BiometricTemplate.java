/*
 * Maps an ASN.1 SEQUENCE holding an optional INTEGER and a mandatory OCTET STRING to and from BER
 * with the jasn1 library. decode and decodeBody read the tag, the length and each field in order,
 * and accept the result only if the fields fill the stated length exactly. encode and encodeBody
 * write the same structure back to front, last field first, as jasn1's reverse-filling output
 * stream expects. A non-null encodedBytes replaces field encoding with a replay of those bytes,
 * and appendTo and toString render the fields as indented text.
 */
package app.asn1.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.jasn1.ber.BerLength;
import org.openmuc.jasn1.ber.BerTag;
import org.openmuc.jasn1.ber.types.BerInteger;
import org.openmuc.jasn1.ber.types.BerOctetString;
import org.openmuc.jasn1.ber.types.BerType;

public class BiometricTemplate implements Serializable, BerType
{

  public static final BerTag sequenceTag = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 0x10);

  /**
   * Pre-encoded content; when non-null, encodeBody writes these bytes instead of encoding the
   * fields.
   */
  public byte[] encodedBytes = null;

  public BerInteger maxBitLength = null;
  public BerOctetString biometricInformationTemplate = null;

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
    // example, a one-byte tag, a one-byte length and 10 content bytes give 1 + 1 + 10 = 12.
    codeLength += subCodeLength + length.val;

    // only the contents are counted from here on
    subCodeLength = 0;
    subCodeLength += berTag.decode(is);

    // maxBitLength
    if (berTag.equals(BerInteger.tag)) {
      maxBitLength = new BerInteger();
      subCodeLength += maxBitLength.decode(is, false);
      // Reads the tag of the following field so the OCTET STRING test below sees it rather than
      // the INTEGER tag again.
      subCodeLength += berTag.decode(is);
    }

    // biometricInformationTemplate
    if (berTag.equals(BerOctetString.tag)) {
      biometricInformationTemplate = new BerOctetString();
      subCodeLength += biometricInformationTemplate.decode(is, false);
      // Success requires the consumed contents to match the encoded length exactly; any shortfall
      // or surplus falls through to the exception.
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
      // Iterates from the last byte so that, in the back-to-front stream, the bytes end up in
      // their stored order.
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
    // The OCTET STRING is written first because output is built back to front, so it lands after
    // the optional INTEGER.
    codeLength += biometricInformationTemplate.encode(os, true);

    if (maxBitLength != null) {
      codeLength += maxBitLength.encode(os, true);
    }

    // The length prefix covers only the field bytes counted so far and is placed ahead of them.
    codeLength += BerLength.encodeLength(os, codeLength);

    if (explicit) {
      codeLength += sequenceTag.encode(os);
    }

    return codeLength;
  }

  public void appendTo(StringBuilder sb, int indentLevel)
  {
    sb.append("{");

    boolean first = true;

    if (maxBitLength != null) {
      sb.append("\n");
      for (int j = 0; j < indentLevel + 1; j++) {
        sb.append("\t");
      }
      sb.append("maxBITLength: ").append(maxBitLength);
      first = false;
    }
    // The separator appears only when maxBitLength was printed, so a lone template field gets no
    // leading comma.
    if (!first) {
      sb.append(",\n");
    }
    for (int j = 0; j < indentLevel + 1; j++) {
      sb.append("\t");
    }
    if (biometricInformationTemplate != null) {
      sb.append("biometricInformationTemplate: ").append(biometricInformationTemplate);
    }
    else {
      sb.append("biometricInformationTemplate: <empty-required-field>");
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
