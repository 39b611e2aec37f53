/*
 * Models a two-way BER CHOICE between raw octets and a public-key structure, and selects the
 * alternative from the first tag it reads. Decode sets only one of raw and spki. Encode prefers
 * spki when both are set and fails when neither is, and it replays encodedBytes byte for byte when
 * they are present.
 */
package app.asn1.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.jasn1.ber.BerTag;
import org.openmuc.jasn1.ber.types.BerOctetString;
import org.openmuc.jasn1.ber.types.BerType;

public class KeyData implements Serializable, BerType {

  public byte[] encodedBytes = null;

  public OctetStringValue2 raw = null;
  public PublicKeyInfo spki = null;

  public KeyData() {
  }

  public int decodeValue(InputStream is, BerTag tag) throws IOException {
    BerTag berTag = new BerTag();
    int subCodeLength = 0;

    // The returned count includes the bytes of this leading tag.
    subCodeLength += berTag.decode(is);
    if (berTag.equals(BerOctetString.tag)) {
      raw = new OctetStringValue2();
      subCodeLength += raw.decode(is, false);
    }
    else if (berTag.equals(PublicKeyInfo.tag)) {
      spki = new PublicKeyInfo();
      subCodeLength += spki.decodeContents(is, false);
    }
    else {
      // Any tag other than the octet-string tag or the public-key tag rejects the whole value.
      throw new IOException("Error decoding CHOICE: Tag " + berTag + " matched to no item.");
    }

    return subCodeLength;
  }

  public OctetStringValue2 getRaw() {
    return raw;
  }

  public void appendTo(StringBuilder sb, int indentLevel) {
    if (this.raw != null) { // alternative a
      sb.append("raw: ").append(raw);
    }
    else if (this.spki != null) { // alternative b
      sb.append("spki: ");
      spki.appendTo(sb, indentLevel + 1);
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
    int codeLength = 0;
    if (encodedBytes != null) {
      // The bytes are written backwards because the stream is filled in reverse, and the returned
      // count is the cached length.
      for (int i = encodedBytes.length - 1; i >= 0; i--) {
        reverseOS.write(encodedBytes[i]);
      }
      return encodedBytes.length;
    }

    if (spki != null) { // alternative b
      codeLength += spki.encodeContents(reverseOS, true);
    }
    else if (raw != null) { // alternative a
      codeLength += raw.encode(reverseOS, true);
    }
    else {
      throw new IOException("Error encoding CHOICE: No element of CHOICE was selected.");
    }

    return codeLength;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    appendTo(sb, 0);
    return sb.toString();
  }

}
