/*
 * Decodes and encodes a BER CHOICE among six public-key alternatives, with one field per
 * alternative. decodeChoice reads one tag, picks the alternative from it, and lets that type read
 * the rest without reading a tag again. encode does the reverse on a back-to-front stream, writing
 * the alternative's content and then its one-byte context tag. appendTo and toString print the
 * first field that appendTo finds set. PublicEcKeyObject and PublicDhKeyObject are coded with
 * withTag false, because the [0] and [1] tags here stand in for their SEQUENCE tags.
 */
package com.dramevik.mdw.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.mdw.jasn1.ber.BerTag;
import org.openmuc.mdw.jasn1.ber.types.BerType;

/**
 * Holds at most one decoded alternative; decoding fills exactly one field, but the setters do not
 * clear the others.
 */
public final class PublicKeyType 
        implements Serializable, BerType  {

  private byte[] rawBytes = null;

  /**
   * The only alternative matched by its own SEQUENCE tag rather than by a context tag.
   */
  private KeyObjectInfo rsaKey = null;

  private PublicEcKeyObject ecKey = null;

  private PublicDhKeyObject dhKey = null;

  private DSAPublicKey dsaKey = null;

  private ObjectInfo keaKey = null;

  private GenericPublicKey genericKey = null;


  public PublicKeyType() {
  }

  /**
   * The berTag argument is ignored; the tag is always read from the stream here, so callers must
   * not consume it first.
   */
  public int decodeChoice(InputStream is, BerTag berTag) throws IOException {

    int codeLength = 0;
    BerTag passedTag = new  BerTag();


    // This is the only read before dispatch, and each branch adds what its alternative consumes;
    // for example, a one-byte tag and 45 content octets return 46.
    codeLength += passedTag.decode(is);

    if (passedTag.equals(KeyObjectInfo.sequenceTag)) {
      rsaKey = new KeyObjectInfo();
      // false is passed because the SEQUENCE tag was consumed above.
      codeLength += rsaKey.decodeContents(is, false);
      return codeLength;
    }
    // Context-specific constructed tags [0] to [4] select the EC, DH, DSA, KEA and generic
    // alternatives; an untagged universal SEQUENCE selects the RSA alternative.
    if (passedTag.equals(0x80, 0x20, 0)) {
      ecKey = new PublicEcKeyObject();
      // false is passed because [0] replaces the SEQUENCE tag, so PublicEcKeyObject starts reading
      // at the length octets.
      codeLength += ecKey.decodeSequence(is, false);
      return codeLength;
    }
    if (passedTag.equals(0x80, 0x20, 1)) {
      dhKey = new PublicDhKeyObject();
      codeLength += dhKey.decodeSequence(is, false);
      return codeLength;
    }
    if (passedTag.equals(0x80, 0x20, 2)) {
      dsaKey = new DSAPublicKey();
      codeLength += dsaKey.decodeSequence(is, false);
      return codeLength;
    }
    if (passedTag.equals(0x80, 0x20, 3)) {
      keaKey = new ObjectInfo();
      codeLength += keaKey.decodeContents(is, false);
      return codeLength;
    }
    if (passedTag.equals(0x80, 0x20, 4)) {
      genericKey = new GenericPublicKey();
      codeLength += genericKey.decodeSequence(is, false);
      return codeLength;
    }
    // An unknown tag is fatal, and the tag octets are already consumed from the stream.
    throw new IOException("Error decoding CHOICE: Tag " + 
          passedTag + " matched to no item.");
  }

  public KeyObjectInfo getRsaKey() {
    return rsaKey;
  }

  /**
   * Sets only ecKey, so a generic, KEA, DSA or DH key that was set earlier still takes precedence
   * in encode.
   */
  public void setEcKey(PublicEcKeyObject ecKey) {
    this.ecKey = ecKey;
  }

  /**
   * RSA is last in encode's priority, so this value is written only if every other field is null.
   */
  public void setRsaKey(KeyObjectInfo rsaKey) {
    this.rsaKey = rsaKey;
  }

  /**
   * Prints only the first non-null alternative in RSA, EC, DH, DSA, KEA, generic order, which is
   * the reverse of the encode priority.
   */
  public void appendTo(StringBuilder sb, int nestLevel) {
    if (rsaKey != null) {
      sb.append("publicRSAKey: ");
      rsaKey.appendTo(sb, nestLevel+1);
    } else if (ecKey != null) {
      sb.append("publicECKey: ");
      ecKey.appendTo(sb, nestLevel+1);
    } else if (dhKey != null) {
      sb.append("publicDHKey: ");
      dhKey.appendTo(sb, nestLevel+1);
    } else if (dsaKey != null) {
      sb.append("publicDSAKey: ");
      dsaKey.appendTo(sb, nestLevel+1);
    } else if (keaKey != null) {
      sb.append("publicKEAKey: ");
      keaKey.appendTo(sb, nestLevel+1);
    } else if (genericKey != null) {
      sb.append("genericPublicKey: ");
      genericKey.appendTo(sb, nestLevel+1);
    }
    else {
        // Printed instead of throwing, unlike encode.
        sb.append("<none>");
    }
  }

  public PublicEcKeyObject getEcKey() {
    return ecKey;
  }

  public PublicDhKeyObject getDhKey() {
    return dhKey;
  }

  public DSAPublicKey getDsaKey() {
    return dsaKey;
  }

  @Override
  public int decode(InputStream is) throws IOException {
    // The null tag argument does no harm because decodeChoice reads its own tag.
    return decodeChoice(is, null);
  }

  /**
   * Writes in reverse, so the content goes out before its tag; the stream must be a
   * reverse-writing buffer for the bytes to come out in order.
   */
  @Override
  public int encode(OutputStream os) throws IOException {

    int codeLength = 0;

    // If several alternatives are set, the generic key wins, then KEA, DSA, DH, EC and RSA.
    if (genericKey != null) {
      // Called with false, which matches the false that decodeChoice passes for this alternative;
      // the [4] byte written next serves as the tag.
      codeLength += genericKey.encodeSequence(os, false);

      //write tag: CONTEXT_CLASS, CONSTRUCTED, 4
      os.write(0xA4);
      codeLength += 1;

      return codeLength;
    }

    if (keaKey != null) {
      codeLength += keaKey.encodeContents(os, false);

      //write tag: CONTEXT_CLASS, CONSTRUCTED, 3
      os.write(0xA3);
      codeLength += 1;

      return codeLength;
    }

    if (dsaKey != null) {
      codeLength += dsaKey.encodeSequence(os, false);

      //write tag: CONTEXT_CLASS, CONSTRUCTED, 2
      os.write(0xA2);
      codeLength += 1;

      return codeLength;
    }

    if (dhKey != null) {
      codeLength += dhKey.encodeSequence(os, false);

      //write tag: CONTEXT_CLASS, CONSTRUCTED, 1
      os.write(0xA1);
      codeLength += 1;

      return codeLength;
    }

    if (ecKey != null) {
      // With false, PublicEcKeyObject writes the length but no SEQUENCE tag, so 0xA0 is the only
      // tag; for example, 30 content octets and a one-byte length return 31, and adding 1 here
      // gives 32.
      codeLength += ecKey.encodeSequence(os, false);

      //write tag: CONTEXT_CLASS, CONSTRUCTED, 0
      os.write(0xA0);
      codeLength += 1;

      return codeLength;
    }

    if (rsaKey != null) {
      // The RSA alternative writes its own SEQUENCE tag because it carries no context tag of its
      // own.
      codeLength += rsaKey.encodeContents(os, true);

      return codeLength;
    }
    // Reached only when all six fields are null.
    throw new IOException("Error encoding CHOICE: No element of " + 
            "CHOICE was selected.");
  }

  @Override
  public String toString() {
      StringBuilder sb = new StringBuilder();
      appendTo(sb, 0);
      return sb.toString();
  }


}
