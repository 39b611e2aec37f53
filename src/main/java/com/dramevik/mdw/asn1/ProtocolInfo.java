/*
 * Decodes and encodes a BER SEQUENCE of a protocol OID, a mandatory INTEGER version and an
 * optional trailing INTEGER, and exposes the three through getters. decode takes the elements
 * strictly by position, since both integers share the INTEGER tag, and returns once the counted
 * content bytes match the declared length. encode writes the elements in reverse, then the length
 * and the SEQUENCE tag. toString renders the fields in ASN.1 value notation.
 */
package com.dramevik.mdw.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.mdw.jasn1.ber.BerLength;
import org.openmuc.mdw.jasn1.ber.BerTag;
import org.openmuc.mdw.jasn1.ber.types.BerInteger;
import org.openmuc.mdw.jasn1.ber.types.BerObjectIdentifier;
import org.openmuc.mdw.jasn1.ber.types.BerType;

public final class ProtocolInfo implements Serializable,BerType
{
  
  private static BerTag TAG = new BerTag(BerTag.UNIVERSAL_CLASS,BerTag.CONSTRUCTED,0x10 );
  private byte[] encoded = null; 
  private BerObjectIdentifier	protocol = null;
  private BerInteger	version = null;
  private BerInteger	keyId = null;


  /**
   * Appends this object in ASN.1 value notation, indented by the given level.
   */
  private void appendTo(StringBuilder reference,int level) {
    reference.append("{");
    reference.append("\n" );
    for (int i = 0; i < level+1; i++) reference.append("\t");
    // The two required fields print a placeholder when null; keyId is printed only when present.
    if (protocol != null) {
      reference.append("protocol: ").append(this.protocol);
    } else {
      reference.append("protocol: <empty-required-field>");
    }
    reference.append(",\n" );
    for (int i = 0; i < level+1; i++) reference.append("\t");
    if (version != null) {
      reference.append("version: ").append(this.version);
    } else {
      reference.append("version: <empty-required-field>");
    }
    if (keyId != null) {
      reference.append(",\n" );
      for (int i = 0; i < level+1; i++) reference.append("\t");
      reference.append("keyId: ").append(this.keyId);
    }
    reference.append("\n" );
    for (int i = 0; i < level; i++) reference.append("\t");
    reference.append("}");
  }


  @Override
  public int decode(InputStream reader) 
  throws IOException
  {
    int codeLength = 0;
    int subCodeLength = 0;
    BerTag berTag = new BerTag();

    // The SEQUENCE tag is always checked; the returned total is header bytes plus length.val.
    codeLength += TAG.decodeAndCheck(reader);

    BerLength length = new BerLength();
    codeLength += length.decode(reader);
    codeLength += length.val;

    subCodeLength += berTag.decode(reader);

    if (berTag.equals(BerObjectIdentifier.tag)) {
       protocol = new BerObjectIdentifier();
       subCodeLength += protocol.decode(reader,false);
    } else {
      throw new IOException("Tag does not match the mandatory sequence element tag.");
    }
    subCodeLength += berTag.decode(reader);

    // version is told apart from keyId only by position, because both carry the INTEGER tag.
    if (berTag.equals(BerInteger.tag)) {
       version = new BerInteger();
       subCodeLength += version.decode(reader,false);
    } else {
      throw new IOException("Tag does not match the mandatory sequence element tag.");
    }
    // With only the OID and the version, for example 12 + 3 content bytes against a length.val of
    // 15, decoding ends here and keyId stays null.
    if (subCodeLength == length.val) {
      return codeLength;
    }

    subCodeLength += berTag.decode(reader);

    // A third element must be an INTEGER and must end the content exactly; anything else throws
    // below.
    if (berTag.equals(BerInteger.tag)) {
       keyId = new BerInteger();
       subCodeLength += keyId.decode(reader,false);
       if (subCodeLength == length.val) {
         return codeLength;
       }
    }

    throw new IOException("Unexpected end of sequence, length tag: "+length.val+", actual sequence length: "+subCodeLength);
  }


  @Override
  public int encode(OutputStream reader) 
  throws IOException
  {
    int codeLength = 0;
    if (keyId != null) {
        codeLength += keyId.encode(reader,true);
    }
    // version and protocol have no null check and must be set; only keyId is optional, and it is
    // written first because the output is built back to front.
    codeLength += version.encode(reader,true);
    codeLength += protocol.encode(reader,true);
    codeLength += BerLength.encodeLength(reader,codeLength);
    codeLength += TAG.encode(reader);
    return codeLength;
  }



  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    appendTo(sb,0);
    return sb.toString();
  }

  /** The protocol OID. */
  public final BerObjectIdentifier getProtocol() {
    return protocol;
  }

  /** The version of the protocol. */
  public final BerInteger getVersion() {
    return version;
  }

  /** The optional third INTEGER: the domain parameter id of a PACE info, the key id of a chip authentication info. */
  public final BerInteger getParameterId() {
    // Null unless decode found the optional third INTEGER.
    return keyId;
  }
}
