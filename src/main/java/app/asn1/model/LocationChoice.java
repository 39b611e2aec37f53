/*
 * Represents an ASN.1 CHOICE between a PathEntry, recognised by its SEQUENCE tag, and the
 * alternatives of UrlChoice, and converts it to and from BER with jasn1. decodeChoice fills one of
 * path or url, delegating non-path tags to UrlChoice.decodeChoice. encode replays encodedBytes or
 * writes whichever alternative is set, with url taking precedence over path. appendTo prints the
 * chosen alternative with a label.
 */
package app.asn1.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.jasn1.ber.BerTag;
import org.openmuc.jasn1.ber.types.BerType;

public class LocationChoice implements Serializable, BerType
{

  public byte[] encodedBytes = null;

  public PathEntry path = null;
  public UrlChoice url = null;

  @Override
  public int decode(InputStream is) throws IOException
  {
    return decodeChoice(is, null);
  }

  /**
   * A null berTag means this method reads and counts the tag itself. A non-null one was already
   * consumed by the caller and is not counted.
   */
  public int decodeChoice(InputStream is, BerTag berTag) throws IOException
  {
    int codeLength = 0;
    int subCodeLength = 0;
    BerTag choiceTag = berTag;

    if (berTag == null) {
      choiceTag = new BerTag();
      codeLength += choiceTag.decode(is);
    }

    if (choiceTag.equals(PathEntry.sequenceTag)) {
      path = new PathEntry();
      codeLength += path.decodeValue(is, false);
      return codeLength;
    }

    // url is tried for every tag that is not a path. A zero return from UrlChoice means none of
    // its alternatives matched.
    url = new UrlChoice();
    subCodeLength += url.decodeChoice(is, choiceTag);
    if (subCodeLength != 0) {
      codeLength += subCodeLength;
      return codeLength;
    }
    // Cleared so that a failed attempt leaves no half-set alternative.
    url = null;

    if (berTag == null) {
      throw new IOException("Error decoding CHOICE: Tag " + choiceTag + " matched to no item.");
    }

    // Returning 0 for a caller-supplied tag tells an enclosing CHOICE that this one did not match,
    // so the caller can try other alternatives instead of failing.
    return 0;
  }

  @Override
  public int encode(OutputStream os) throws IOException
  {
    int codeLength = 0;
    if (encodedBytes != null) {
      for (int i = encodedBytes.length - 1; i >= 0; i--) {
        os.write(encodedBytes[i]);
      }
      return encodedBytes.length;
    }

    if (url != null) {
      if (url.encoded != null) {
        for (int i = url.encoded.length - 1; i >= 0; i--) {
          os.write(url.encoded[i]);
        }
        codeLength += url.encoded.length;
        return codeLength;
      }

      if (url.urlWithDigest != null) {
        // The inner sequence is written without its own tag. 0xA3 is written after it, so the
        // back-to-front stream places that identifier, context-specific, constructed, number 3, in
        // front.
        codeLength += url.urlWithDigest.encodeSequence(os, false);
        os.write(0xA3);
        codeLength += 1;
        return codeLength;
      }

      if (url.url == null) {
        throw new IOException("Error encoding CHOICE: No element of CHOICE was selected.");
      }

      if (url.url.encoded != null) {
        for (int i = url.url.encoded.length - 1; i >= 0; i--) {
          os.write(url.url.encoded[i]);
        }
        codeLength += url.url.encoded.length;
      }
      else {
        // The nested URL choice prefers ia5 over printable, and each is written with its own tag.
        if (url.url.ia5 != null) {
          codeLength += url.url.ia5.encode(os, true);
        }
        else {
          if (url.url.printable == null) {
            throw new IOException("Error encoding CHOICE: No element of CHOICE was selected.");
          }

          codeLength += url.url.printable.encode(os, true);
        }
      }
    }
    else {
      if (path == null) {
        throw new IOException("Error encoding CHOICE: No element of CHOICE was selected.");
      }

      // path is encoded only when url is null, with its sequence tag included.
      codeLength += path.encodeValue(os, true);
    }

    return codeLength;
  }

  /**
   * @return the path
   */
  public PathEntry getPath()
  {
    return path;
  }

  public void appendTo(StringBuilder sb, int indentLevel)
  {
    // path is checked first, so if both alternatives are set only path is printed.
    if (path != null) {
      sb.append("path: ");
      path.appendFields(sb, indentLevel + 1);
    }
    else if (url != null) {
      sb.append("url: ");
      url.appendChoice(sb, indentLevel + 1);
    }
    else {
      sb.append("<none>");
    }
  }

  public String toString()
  {
    StringBuilder sb = new StringBuilder();
    appendTo(sb, 0);
    return sb.toString();
  }
}
