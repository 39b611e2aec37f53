/*
 * Holds a BER SEQUENCE OF PrivateKeyChoice as a list that decode fills in stream order and encode
 * writes back out. The outer universal SEQUENCE tag is always checked on decode and always written
 * on encode. Encoding goes back to front, last record first, then the length, then the tag.
 * toString prints the records one level deep.
 */
package app.asn1.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.openmuc.jasn1.ber.BerLength;
import org.openmuc.jasn1.ber.BerTag;
import org.openmuc.jasn1.ber.types.BerType;

/**
 * A SEQUENCE OF PrivateKeyChoice, always decoded and encoded with the universal SEQUENCE tag.
 */
public class PrivateKeyDirectory implements Serializable, BerType
{

  public static final BerTag sequenceTag = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 16);

  /**
   * When set, it replaces the records on encode. It holds only length and contents because encode
   * always adds the tag.
   */
  public byte[] encodedBytes = null;

  /**
   * decode adds to this list without clearing it, so decoding twice into one instance keeps the
   * records from both passes.
   */
  public List<PrivateKeyChoice> records = null;

  public PrivateKeyDirectory()
  {
    this.records = new ArrayList<PrivateKeyChoice>();
  }

  public int decode(InputStream is) throws IOException
  {
    int codeLength = 0;
    int totalLength = 0;

    codeLength += sequenceTag.decodeAndCheck(is);

    BerLength length = new BerLength();
    codeLength += length.decode(is);
    totalLength = length.val;

    int subCodeLength = 0;
    // Elements are read until their lengths reach the declared content length. A zero length
    // yields an empty list.
    while (subCodeLength < totalLength) {
      PrivateKeyChoice element0 = new PrivateKeyChoice();
      // Each call's return value, the element's full byte count, is summed so the loop can stop at
      // the declared length.
      subCodeLength += element0.decodeChoice(is, null);
      records.add(element0);
    }

    // Reached when the last element runs past the declared length.
    if (subCodeLength != totalLength) {
      throw new IOException("Decoded SequenceOf or SetOf has wrong length. Expected " + totalLength + " but has "
          + subCodeLength);
    }

    // For example, a 1-byte tag, a 1-byte length and 30 bytes of elements return 32.
    return codeLength + subCodeLength;
  }

  public int encode(OutputStream os) throws IOException
  {
    int codeLength = 0;

    if (encodedBytes != null) {
      for (int i = encodedBytes.length - 1; i >= 0; i--) {
        os.write(encodedBytes[i]);
      }
      codeLength += encodedBytes.length;
    }
    else {
      // Elements are written last to first because output is built back to front, so they read
      // back in list order.
      for (int i = records.size() - 1; i >= 0; i--) {
        codeLength += records.get(i).encode(os);
      }

      // For example, three records of 10 bytes each give a 30-byte length, encoded as one
      // short-form octet because it is under 128.
      codeLength += BerLength.encodeLength(os, codeLength);
    }
    // The tag is added even when encodedBytes is used, so encodedBytes holds only length and
    // contents here.
    codeLength += sequenceTag.encode(os);

    return codeLength;
  }

  /**
   * Indentation is fixed at one tab, and records are joined with a comma and newline. An empty
   * list prints an opening brace, one tab and a closing brace.
   */
  public String toString()
  {
    StringBuilder sb = new StringBuilder();
    sb.append("{\n");
    for (int j = 0; j < 1; j++) {
      sb.append("\t");
    }
    if (records == null) {
      sb.append("null");
    }
    else {
      Iterator<PrivateKeyChoice> it = records.iterator();
      if (it.hasNext()) {
        while (true) {
          it.next().appendTo(sb, 1);
          if (!it.hasNext()) {
            break;
          }
          sb.append(",\n");
          for (int j = 0; j < 1; j++) {
            sb.append("\t");
          }
        }
      }
    }
    sb.append("\n");
    sb.append("}");
    return sb.toString();
  }
}
