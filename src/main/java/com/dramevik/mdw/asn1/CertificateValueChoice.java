/*
 * Holds one of two alternatives read from a BER stream: an indirect PathOrUrlChoice, tried first
 * on each tag, or a direct arbitrary value under explicit context tag [0]. decodeChoice can be
 * driven by an enclosing decoder that has already read the tag. The getters and setIndirect expose
 * the result. encode writes the chosen alternative into an output filled from the end, so each tag
 * byte is written after the content it precedes on the wire.
 */
package com.dramevik.mdw.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.mdw.jasn1.ber.BerLength;
import org.openmuc.mdw.jasn1.ber.BerTag;
import org.openmuc.mdw.jasn1.ber.types.BerAny;
import org.openmuc.mdw.jasn1.ber.types.BerType;

/**
 * A CHOICE between an indirect PathOrUrlChoice and a direct value under explicit tag [0].
 */
public final class CertificateValueChoice
implements Serializable, BerType {
  private byte[] rawBytes = null;
  private PathOrUrlChoice indirect = null;
  private BerAny direct = null;

  /**
   * With a null tag, reads its own tag and throws on no match; with a given tag, returns 0 on no
   * match so an enclosing decoder can try others.
   */
  public int decodeChoice(InputStream stream, BerTag tag)
  throws IOException {
    // codeLength counts only the tag bytes this call reads itself, so it stays 0 when the caller
    // supplies the tag.
    int codeLength = 0;
    BerTag berTag = tag;
    if(berTag == null) {
      berTag = new BerTag();
      codeLength = berTag.decode(stream) + 0;
    }
    this.indirect = new PathOrUrlChoice();
    // A return of 0 means the indirect alternative did not match this tag.
    int choiceLength = this.indirect.decodeChoice(stream, berTag);
    if(choiceLength != 0) {
      return codeLength + choiceLength;
    }
    // Cleared so a failed indirect attempt does not look like a selected alternative.
    this.indirect = null;
    // 128 and 32 are the BER context-specific and constructed bits, so this matches [0], the tag
    // that encode writes as byte 160 (0xA0).
    if(berTag.equals(128, 32, 0)) {
      this.direct = new BerAny();
      // The explicit [0] length is skipped and the inner value decodes with its own tag.
      return (codeLength + BerLength.skip(stream)) + this.direct.decode(stream, null);
    }
    if(tag == null) {
      throw new IOException((("Error decoding CHOICE: Tag " + berTag) + " matched to no item."));
    }
    else {
      return 0;
    }

  }

  public PathOrUrlChoice getIndirect() {
    return this.indirect;
  }

  /**
   * setIndirect leaves direct untouched, and encode checks direct first, so on an object that
   * already holds a direct value the direct value is still what gets encoded.
   */
  public void setIndirect(PathOrUrlChoice indirect) {
    this.indirect = indirect;
  }

  public void appendTo(StringBuilder builder, int indentLevel) {
    PathOrUrlChoice indirect = this.indirect;
    if(indirect != null) {
      builder.append("indirect: ");
      indirect.appendTo(builder, indentLevel + 1);
    } else {
      BerAny direct = this.direct;
      if(direct != null) {
        builder.append("direct: ").append(direct);
      } else {
        builder.append("<none>");
      }
    }
  }

  public BerAny getDirect() {
    return this.direct;
  }

  @Override
  public int decode(InputStream stream)
  throws IOException {
    return this.decodeChoice(stream, null);
  }

  @Override
  public int encode(OutputStream stream)
  throws IOException {
    // direct takes precedence when both alternatives are set.
    int codeLength = 0;
    BerAny direct = this.direct;
    if(direct != null) {
      // Example: a 10-byte direct value gets a one-byte length and the tag byte, so 12 is
      // returned.
      codeLength = 0 + direct.encode(stream);
      // The length written here covers only the direct value, as explicit [0] needs.
      codeLength += BerLength.encodeLength(stream, codeLength);
      // explicit context-specific constructed tag [0]
      stream.write(160);
      codeLength += 1;
    }
    else {
      PathOrUrlChoice indirect = this.indirect;
      if(indirect != null) {
        // The indirect alternative writes its own tags, and no wrapper is added around it.
        codeLength += indirect.encode(stream);
      } else {
        throw new IOException("Error encoding CHOICE: No element of CHOICE was selected.");
      }
    }

    return codeLength;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    this.appendTo(builder, 0);
    return builder.toString();
  }
}
