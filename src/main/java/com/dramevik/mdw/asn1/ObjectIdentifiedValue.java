/*
 * Decodes and encodes a BER SEQUENCE of exactly two elements, an object identifier followed by a
 * value of any type, held in objectId and value. Decoding checks the outer tag and reads the
 * length, then consumes both elements and fails unless their byte count equals the declared
 * length. Encoding writes the same structure in reverse order for a stream that is filled back to
 * front. appendTo prints both fields and marks a null one as an empty required field.
 */
package com.dramevik.mdw.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.mdw.jasn1.ber.BerLength;
import org.openmuc.mdw.jasn1.ber.BerTag;
import org.openmuc.mdw.jasn1.ber.types.BerAny;
import org.openmuc.mdw.jasn1.ber.types.BerObjectIdentifier;
import org.openmuc.mdw.jasn1.ber.types.BerType;

public final class ObjectIdentifiedValue implements Serializable , BerType {

  /**
   * Universal class, constructed, number 16 is the SEQUENCE tag; being static, it is shared by
   * every instance.
   */
  private static  BerTag sequenceTag = new BerTag(0, 32, 16);

  private byte[] encodedBytes = null;

  private BerObjectIdentifier objectId = null;

  private BerAny value = null;

  public final  int decodeSequence(InputStream is, boolean withTag) throws IOException {
    int codeLength = 0;
    int subCodeLength = 0;
    BerLength berLength = new BerLength();
    
    BerTag berTag = new BerTag();
    
    subCodeLength += sequenceTag.decodeAndCheck(is);
    codeLength += subCodeLength;
    subCodeLength = 0;
    subCodeLength += berLength.decode(is);
    codeLength += subCodeLength;

    int totalLength = berLength.val;
    // The total is fixed from the header before the contents are read: for example, a 2-byte
    // header with length 10 returns 12.
    codeLength += totalLength;
    subCodeLength = 0;

    subCodeLength += berTag.decode(is);

    if (berTag.equals(BerObjectIdentifier.tag)) {
      objectId = new BerObjectIdentifier();
      // Passes false because the identifier's tag has already been read into berTag just above.
      subCodeLength += objectId.decode(is, false);
    }
    else {
      throw new IOException("Tag does not match the mandatory sequence element tag.");
    }
    subCodeLength += berTag.decode(is);
    value = new BerAny();
    // The second element's tag is read here and handed to BerAny rather than left in the stream;
    // its bytes count toward the length check.
    subCodeLength += value.decode(is, berTag);

    if (subCodeLength != totalLength) {
      throw new IOException("Unexpected end of sequence, length tag: " + totalLength + ", actual sequence length: " + subCodeLength);
    }

    return codeLength;
  }

  public final  int encodeSequence(OutputStream os, boolean withTag) throws IOException {
    int codeLength = 0;
    // The value goes first and the sequence tag last because the stream is filled back to front,
    // and the length written covers both elements.
    codeLength += value.encode(os);


    codeLength += objectId.encode(os, true);
    
    codeLength += BerLength.encodeLength(os, codeLength);

    codeLength += sequenceTag.encode(os);

    return codeLength;
  }

  public final void appendTo(StringBuilder sb, int indentLevel) {
    sb.append("{");

    sb.append("\n");
    for (int i = 0; i < indentLevel + 1; i++) {
      sb.append("\t");
    }

    if (objectId != null) {
      sb.append("id: ").append(objectId);
    }
    else {
      sb.append("id: <empty-required-field>");
    }
    sb.append(",\n");
    for (int i = 0; i < indentLevel + 1; i++) {
      sb.append("\t");
    }

    if (value != null) {
      sb.append("value: ").append(value);
    }
    else {
      sb.append("value: <empty-required-field>");
    }

    sb.append("\n");
    for (int i = 0; i < indentLevel; i++) {
      sb.append("\t");
    }

    sb.append("}");
  }

  public final  int decode(InputStream is) throws IOException {
    return decodeSequence(is, true);
  }

  public final  int encode(OutputStream os) throws IOException {
    return encodeSequence(os, true);
  }

  public final  String toString() {
    StringBuilder sb = new StringBuilder();
    appendTo(sb, 0);
    return sb.toString();
  }

}
