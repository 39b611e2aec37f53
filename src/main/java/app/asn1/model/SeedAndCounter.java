/*
 * Decodes and encodes a BER SEQUENCE holding a mandatory BIT STRING seed followed by a mandatory
 * INTEGER pGenCounter, and renders it as indented text. decode and encode use the universal
 * SEQUENCE tag, while the Content variants let an enclosing type skip or supply that tag itself.
 * Encoding can replay pre-encoded bytes from encodedBytes instead of writing the two fields.
 */
package app.asn1.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.jasn1.ber.BerLength;
import org.openmuc.jasn1.ber.BerTag;
import org.openmuc.jasn1.ber.types.BerBitString;
import org.openmuc.jasn1.ber.types.BerInteger;
import org.openmuc.jasn1.ber.types.BerType;

public class SeedAndCounter implements Serializable, BerType {

  public static final BerTag sequenceTag = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 0x10);

  /**
   * When set, encodeContent writes these bytes as the length and content octets and ignores seed
   * and pGenCounter.
   */
  public byte[] encodedBytes = null;

  public BerBitString seed = null;
  public BerInteger pGenCounter = null;

  @Override
  public int decode(InputStream is) throws IOException {
    return decodeContent(is, true);
  }

  /**
   * Returns the bytes read, tag and length included. With a one-byte tag, a one-byte length and a
   * content length of 10, codeLength is 2 and the result is 12. A missing or misordered element
   * raises IOException.
   */
  public int decodeContent(InputStream is, boolean withTag) throws IOException {
    int codeLength = 0;
    BerTag berTag = new BerTag();

    if (withTag) {
      codeLength += sequenceTag.decodeAndCheck(is);
    }
    BerLength length = new BerLength();
    codeLength += length.decode(is);
    int totalSequenceLength = length.val;
    int totalCodeLength = codeLength + totalSequenceLength;
    int subCodeLength = 0;

    subCodeLength += berTag.decode(is);
    if (!berTag.equals(BerBitString.tag)) {
      throw new IOException("Tag does not match the mandatory sequence element tag.");
    }

    seed = new BerBitString();
    subCodeLength += seed.decode(is, false);
    
    // A second tag that is not INTEGER is reported with the same length-mismatch message as a
    // short sequence.
    subCodeLength += berTag.decode(is);
    if (berTag.equals(BerInteger.tag)) {
      pGenCounter = new BerInteger();
      subCodeLength += pGenCounter.decode(is, false);

      // Content consumed must equal the declared length exactly, so trailing elements are
      // rejected.
      if (subCodeLength != totalSequenceLength)
        throw new IOException("Unexpected end of sequence, length tag: " + totalSequenceLength
            + ", actual sequence length: " + subCodeLength);
    } else {
      throw new IOException("Unexpected end of sequence, length tag: " + totalSequenceLength
          + ", actual sequence length: " + subCodeLength);
    }

    return totalCodeLength;
  }

  @Override
  public int encode(OutputStream os) throws IOException {
    return encodeContent(os, true);
  }

  /**
   * Fields are written pGenCounter first, then seed, length and tag, because jasn1 output streams
   * fill from the end. The finished bytes therefore read tag, length, seed, pGenCounter. Both
   * fields must be non-null on this path.
   */
  public int encodeContent(OutputStream os, boolean withTag) throws IOException {
    if (encodedBytes != null) {
      // Cached bytes go out from last to first for the same back-to-front stream.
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

    codeLength += pGenCounter.encode(os, true);
    codeLength += seed.encode(os, true);
    
    // The length prefix covers only the two encoded fields counted so far, not the tag.
    codeLength += BerLength.encodeLength(os, codeLength);
    if (withTag) {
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
   * Fields are indented one tab deeper than depth, and the closing brace sits at depth tabs. Unset
   * fields print as empty-required-field markers.
   */
  public void appendTo(StringBuilder sb, int depth) {
    sb.append("{");
    sb.append("\n");

    for (int i = 0; i < depth + 1; i++) {
      sb.append("\t");
    }

    if (seed != null) {
      sb.append("seed: ").append(seed);
    } else {
      sb.append("seed: <empty-required-field>");
    }
    sb.append(",\n");

    for (int i = 0; i < depth + 1; i++) {
      sb.append("\t");
    }

    if (pGenCounter != null) {
      sb.append("pGenCounter: ").append(pGenCounter);
    } else {
      sb.append("pGenCounter: <empty-required-field>");
    }
    sb.append("\n");

    for (int i = 0; i < depth; i++) {
      sb.append("\t");
    }
    sb.append("}");
  }
}
