/*
 * Decodes and encodes a BER SEQUENCE OF ObjectDirectoryChoice entries kept in a list. decode reads
 * the SEQUENCE tag and length, then decodes choices one after another until the content length is
 * used up, adding each one to items. encode walks the list from the end, for a stream that is
 * reversed afterwards. toString uses appendTo to print the entries in list order.
 */
package com.dramevik.mdw.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.openmuc.mdw.jasn1.ber.BerLength;
import org.openmuc.mdw.jasn1.ber.BerTag;
import org.openmuc.mdw.jasn1.ber.types.BerType;

/**
 * BER SEQUENCE OF ObjectDirectoryChoice elements, decoded in stream order and kept in that order
 * for encoding.
 */
public final class ObjectDirectory implements Serializable , BerType {

  /**
   * Universal class, constructed, tag number 16: the standard SEQUENCE tag, encoded as the single
   * byte 0x30.
   */
  private static  BerTag sequenceTag = new BerTag(0, 32, 16);

  private byte[] encodedBytes = null;

  /**
   * The constructor sets this to an empty list. decode appends to it and encode reads it.
   */
  private List<ObjectDirectoryChoice> items = null;

  public ObjectDirectory() {
    items = new ArrayList<ObjectDirectoryChoice>();
  }


  private void appendTo(StringBuilder sb, int indentLevel) {
    sb.append("{\n");
    // Uses <= so entries sit one level deeper than the opening brace.
    for (int i = 0; i<= indentLevel; i++) {
      sb.append("\t");
    }
    if (items == null) {
      sb.append("null");
    }
    else {
      Iterator<ObjectDirectoryChoice> it = items.iterator();
      if (it.hasNext()) {
        ObjectDirectoryChoice next = it.next();
        while(true) {
          next.appendTo(sb, indentLevel + 1);
          if (!it.hasNext()) {
            break;
          }
          sb.append(",\n");
          for (int i = 0; i<= indentLevel; i++) {
            sb.append("\t");
          }
          next = it.next();

        }
      }
    }
    // The closing brace is written without indentation at every level.
    sb.append("\n");
    sb.append("}");
  }

  /**
   * Creates the list on demand so callers never get null, even if items was cleared.
   */
  public final List<ObjectDirectoryChoice> getItems() {
    if (items == null) {
      items = new ArrayList<ObjectDirectoryChoice>();
    }
    return items;
  }

  /**
   * Reads tag, length, then elements until the content length is consumed; returns the total bytes
   * read, tag and length included.
   */
  public final int decode(InputStream is) throws IOException {

    int codeLength = 0;
    int subCodeLength = 0;
    BerLength berLength = new BerLength();

    // decodeAndCheck throws if the tag read is not the SEQUENCE tag.
    subCodeLength += sequenceTag.decodeAndCheck(is);

    codeLength += subCodeLength;
    subCodeLength = 0;
    subCodeLength += berLength.decode(is);
    codeLength += subCodeLength;
    subCodeLength = 0;

    // A length of zero skips the loop, so the input 30 00 yields an empty list and a result of 2.
    int totalLength = berLength.val;

    // An element that runs past the declared length ends the loop with subCodeLength above
    // totalLength, which the check below rejects.
    while(subCodeLength < totalLength) {

      ObjectDirectoryChoice listElement = new ObjectDirectoryChoice();
      // A null tag makes each element read its own tag from the stream.
      subCodeLength += listElement.decodeChoice(is, null);
      // Entries are appended to whatever items already holds; the list is not emptied first.
      items.add(listElement);
    }
    if (subCodeLength != totalLength) {
      throw new IOException("Decoded SequenceOf or SetOf has wrong length. Expected " + totalLength + " but has " + subCodeLength);
    }

    // The result is header plus content. For example, a 1-byte tag, a 1-byte length and 12 content
    // bytes give 14.
    codeLength += subCodeLength;

    return codeLength;
  }

  /**
   * The stream is written back to front, so elements go last to first, then the length of their
   * sum, then the tag.
   */
  public final int encode(OutputStream reverseOS) throws IOException {
    int codeLength = 0;

    // Iterates in reverse so that, after the stream is reversed, the entries read in list order.
    for (int i = items.size() - 1; i >= 0; i--) {
      codeLength += items.get(i).encode(reverseOS);
    }

    // With an empty list the length written is zero.
    codeLength += BerLength.encodeLength(reverseOS, codeLength);
    codeLength += sequenceTag.encode(reverseOS);
    return codeLength;
  }

  public final String toString() {
    StringBuilder sb = new StringBuilder();
    appendTo(sb, 0);
    return sb.toString();
  }
}
