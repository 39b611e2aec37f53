/*
 * Decodes and encodes a BER SEQUENCE of CommonObjectAttributes, KeyAttributes, an optional
 * explicit [0] CommonPrivateKeyAttributes and a mandatory explicit [1] PrivateDhKeyAttributes.
 * decodeContent checks each element's tag in turn, hands the body to the element type, and
 * compares the bytes counted with the declared length. encodeContent writes the same elements last
 * to first and adds the wrapper lengths and tags by hand. When encodedBytes is set, it is replayed
 * instead of the fields. appendTo builds an indented text view for toString, and the getters
 * expose the parsed elements.
 */
package app.asn1.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.jasn1.ber.BerLength;
import org.openmuc.jasn1.ber.BerTag;
import org.openmuc.jasn1.ber.types.BerType;

/**
 * A SEQUENCE with four parts: common attributes, then class attributes, then an optional [0]
 * subclass, then a required [1] type part. Encoding writes the output back to front.
 */
public class PrivateDhKeyObject implements Serializable, BerType {

  /**
   * Universal constructed tag 0x10 (SEQUENCE). decodeContent reads it and encodeContent writes it
   * only when withTag is true.
   */
  public static final BerTag sequenceTag = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 0x10);

  /**
   * Cached encoding that encodeContent replays in place of the fields. decodeContent never fills
   * it.
   */
  public byte[] encodedBytes = null;

  public CommonObjectAttributes commonObjectAttributes = null;
  public KeyAttributes classAttributes = null;
  public CommonPrivateKeyAttributes subClassAttributes = null;
  public PrivateDhKeyAttributes typeAttributes = null;

  public PrivateDhKeyObject() {
  }

  @Override
  public int decode(InputStream is) throws IOException {
    return decodeContent(is, true);
  }

  /**
   * Returns the header bytes plus the declared content length, not the sum of the bytes read. The
   * check at the end ties the two together.
   */
  public int decodeContent(InputStream is, boolean withTag) throws IOException {
    // At this point, codeLength counts only the outer tag and length octets.
    int codeLength = 0;
    BerTag berTag = new BerTag();

    if (withTag) {
      codeLength += sequenceTag.decodeAndCheck(is);
    }
    BerLength length = new BerLength();
    codeLength += length.decode(is);
    // Both the declared length and the running count cover only the content, so the tag and length
    // bytes are left out of the end check.
    int totalSequenceLength = length.val;
    // For example, a 1-byte tag, a 1-byte length and declared content of 50 give totalCodeLength
    // 52.
    int totalCodeLength = codeLength + totalSequenceLength;
    int subCodeLength = 0;

    subCodeLength += berTag.decode(is);
    if (!berTag.equals(CommonObjectAttributes.sequenceTag)) {
      throw new IOException("Tag does not match the mandatory sequence element tag.");
    }

    commonObjectAttributes = new CommonObjectAttributes();
    // The tag was already matched, so decodeContents(is, false) reads only the length and body.
    subCodeLength += commonObjectAttributes.decodeContents(is, false);

    subCodeLength += berTag.decode(is);

    if (!berTag.equals(KeyAttributes.TAG)) {
      throw new IOException("Tag does not match the mandatory sequence element tag.");
    }

    classAttributes = new KeyAttributes();
    // KeyAttributes likewise skips its tag, because it was matched just above.
    subCodeLength += classAttributes.decodeBody(is, false);

    // The tag read here is either the optional [0] or, when [0] is absent, the [1] that follows.
    // If [0] is present, the next tag is read so the [1] check below sees it.
    subCodeLength += berTag.decode(is);
    if (berTag.equals(BerTag.CONTEXT_CLASS, BerTag.CONSTRUCTED, 0)) {
      // The explicit [0] wrapper's length is read and counted, but the inner decode runs to its
      // own end.
      subCodeLength += length.decode(is);
      subCodeLength += 
          (subClassAttributes = new CommonPrivateKeyAttributes()).decodeValue(is, true);
      subCodeLength += berTag.decode(is);
    }

    if (berTag.equals(BerTag.CONTEXT_CLASS, BerTag.CONSTRUCTED, 1)) {
      // This overwrites length.val with the [1] length. totalSequenceLength was copied earlier, so
      // the end check still uses the outer length.
      subCodeLength += length.decode(is);
      // decode(is, true) makes PrivateDhKeyAttributes read its own SEQUENCE tag inside the
      // wrapper.
      subCodeLength += (typeAttributes = new PrivateDhKeyAttributes()).decode(is, true);
      if (subCodeLength != totalSequenceLength)
        throw new IOException("Unexpected end of sequence, length tag: " + totalSequenceLength
            + ", actual sequence length: " + subCodeLength);
    } else {
      // A missing [1] part fails here even though the field is named in the message as a length
      // problem.
      throw new IOException("Unexpected end of sequence, length tag: " + totalSequenceLength
          + ", actual sequence length: " + subCodeLength);
    }

    // For example, declared 50 with 50 bytes counted returns 52, while 49 counted throws above.
    return totalCodeLength;
  }

  @Override
  public int encode(OutputStream os) throws IOException {
    return encodeContent(os, true);
  }

  /**
   * Writes everything in reverse, last byte first: content before its length, and length before
   * its tag. The stream must reverse the whole output once at the end for the bytes to read
   * forwards.
   */
  public int encodeContent(OutputStream os, boolean withTag) throws IOException {
    // Pre-encoded bytes are written back to front so they fit the reverse stream. They must
    // already include the length but not the outer tag.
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

    // Example of the running total: a 30-byte [1] body adds length octet 0x1E and tag 0xA1 for 32.
    // A 12-byte [0] body then adds 14 more, for 46.
    int codeLength = 0;

    // typeAttributes, classAttributes and commonObjectAttributes must be non-null here; only
    // subClassAttributes may be null.
    codeLength += typeAttributes.encodeFields(os, true);

    // codeLength so far is exactly the [1] content, so this length prefixes only that part.
    codeLength += BerLength.encodeLength(os, codeLength);

    // write tag: CONTEXT_CLASS, CONSTRUCTED, 1
    os.write(0xA1);
    codeLength += 1;

    if (subClassAttributes != null) {
      // encodeValue(os, true) writes the subclass's own tag, matching decodeValue(is, true) in
      // decodeContent.
      int subLength = subClassAttributes.encodeValue(os, true);
      codeLength += subLength;
      // Uses subLength rather than codeLength, because codeLength already includes the [1] part.
      codeLength += BerLength.encodeLength(os, subLength);

      // write tag: CONTEXT_CLASS, CONSTRUCTED, 0
      os.write(0xA0);
      codeLength += 1;
    }

    // Class attributes and then common attributes are written after the wrappers, so the final
    // order puts common attributes first. Both write their own tags.
    codeLength += classAttributes.encodeBody(os, true);
    codeLength += commonObjectAttributes.encodeContents(os, true);
    // This length covers every element written above, and it is written just before the outer tag.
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
   * Each field line is indented depth+1 tabs. Missing mandatory fields print a placeholder, and
   * the optional subclass is skipped when null.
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

      sb.append("subClassAttributes: ");
      subClassAttributes.appendTo(sb, depth + 1);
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

  /**
   * These accessors return null until the element is set by decodeContent or assigned directly.
   */
  public CommonObjectAttributes getCommonObjectAttributes() {
    return commonObjectAttributes;
  }

  public KeyAttributes getClassAttributes() {
    return classAttributes;
  }

  public PrivateDhKeyAttributes getTypeAttributes() {
    return typeAttributes;
  }
}
