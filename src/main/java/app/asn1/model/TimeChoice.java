/*
 * Models a BER CHOICE between a generalized time and a LocationChoice, and picks the alternative
 * from the first tag it reads. Decode checks for the generalized-time tag first and otherwise
 * hands the tag to LocationChoice.decodeChoice. Encode replays encodedBytes if they are set;
 * otherwise it writes referencedTime when that is set, else generalizedTime, and it fails if
 * neither is.
 */
package app.asn1.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.jasn1.ber.BerTag;
import org.openmuc.jasn1.ber.types.BerGeneralizedTime;
import org.openmuc.jasn1.ber.types.BerType;

public class TimeChoice implements Serializable, BerType {

  public byte[] encodedBytes = null;

  public BerGeneralizedTime generalizedTime = null;
  public LocationChoice referencedTime = null;

  public TimeChoice() {
  }

  public int decodeValue(InputStream is, BerTag tag) throws IOException {
    BerTag berTag = new BerTag();
    int subCodeLength = 0;

    subCodeLength += berTag.decode(is);
    if (berTag.equals(BerGeneralizedTime.tag)) {
      generalizedTime = new BerGeneralizedTime();
      subCodeLength += generalizedTime.decode(is, false);
    }
    else {
      referencedTime = new LocationChoice();
      // decodeChoice receives the tag already read, and a result of 0 means that tag matched none
      // of its alternatives.
      int choiceLength = referencedTime.decodeChoice(is, berTag);
      if (choiceLength == 0) {
        // Cleared so that a failed decode leaves no half-built alternative behind.
        referencedTime = null;
        throw new IOException("Error decoding CHOICE: Tag " + berTag + " matched to no item.");
      }
      subCodeLength += choiceLength;
    }

    return subCodeLength;
  }

  public void appendTo(StringBuilder sb, int indentLevel) {
    if (this.generalizedTime != null) { // alternative a
      sb.append("generalizedTime: ").append(generalizedTime);
    }
    else if (this.referencedTime != null) { // alternative b
      sb.append("referencedTime: ");
      referencedTime.appendTo(sb, indentLevel + 1);
    }
    else {
      sb.append("<none>");
    }
  }

  @Override
  public int decode(InputStream is) throws IOException {
    return decodeValue(is, null);
  }

  @Override
  public int encode(OutputStream reverseOS) throws IOException {
    if (encodedBytes != null) {
      for (int i = encodedBytes.length - 1; i >= 0; i--) {
        reverseOS.write(encodedBytes[i]);
      }
      return encodedBytes.length;
    }

    if (referencedTime != null) { // choice
      // Delegates wholly to the nested CHOICE's own encode.
      return referencedTime.encode(reverseOS);
    }
    else if (generalizedTime != null) { // alternative a
      // Written with its own universal tag, which matches the tag that decodeValue checks for.
      return generalizedTime.encode(reverseOS, true);
    }
    else {
      throw new IOException("Error encoding CHOICE: No element of CHOICE was selected.");
    }
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    appendTo(sb, 0);
    return sb.toString();
  }

}
