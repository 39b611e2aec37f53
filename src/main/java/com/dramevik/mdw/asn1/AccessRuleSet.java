/*
 * Encodes and decodes one BER SEQUENCE holding an access mode, a security condition and three
 * optional trailing elements, and prints it in ASN.1 value notation. decode reads the SEQUENCE tag
 * and length, then the elements in a fixed order, checking each element's tag before decoding it
 * and stopping once the counted content bytes equal the declared length. encodeBody writes the
 * elements in reverse order and then the length and tag, so the bytes read correctly only from an
 * output stream that places each write in front of the earlier ones.
 */
package com.dramevik.mdw.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.mdw.jasn1.ber.BerLength;
import org.openmuc.mdw.jasn1.ber.BerTag;
import org.openmuc.mdw.jasn1.ber.types.BerType;

public final class AccessRuleSet implements Serializable,BerType
{
  
  /**
   * Universal, constructed tag number 16, the BER SEQUENCE tag; decode checks it first and
   * encodeBody writes it last.
   */
  private static BerTag TAG = new BerTag(BerTag.UNIVERSAL_CLASS,BerTag.CONSTRUCTED,0x10 );
  private byte[] encoded = null; 
  private AccessMode	accessMode = null;
  private AuthExpression	securityCondition = null;
  private BitStringValue	communicationMode = null;
  private EnumValue	lifeCycleStatus = null;
  private ValidityPeriod	verifLimitDates = null;


  // The sequence tag is always read, whatever the flag says.
  public int decode(InputStream reader,boolean explicit) 
  throws IOException
  {
    int codeLength = 0;
    int subCodeLength = 0;
    BerTag berTag = new BerTag();

    // decodeAndCheck consumes the tag and throws when it differs from TAG; its byte count starts
    // the total.
    codeLength += TAG.decodeAndCheck(reader);

    BerLength length = new BerLength();
    codeLength += length.decode(reader);
    // The returned total is header bytes plus the declared content length, so a one-byte tag, a
    // one-byte length and a length.val of 10 give 12; subCodeLength counts the content separately
    // and must end up equal to length.val.
    codeLength += length.val;

    // berTag is reused: one tag is read ahead and then tested against the expected elements in
    // order.
    subCodeLength += berTag.decode(reader);

    if (berTag.equals(AccessMode.tag)) {
       accessMode = new AccessMode();
       subCodeLength += accessMode.decode(reader,false);
    } else {
      throw new IOException("Tag does not match the mandatory sequence element tag.");
    }
    subCodeLength += berTag.decode(reader);

    this.securityCondition = new AuthExpression();
    // The security condition takes whatever tag follows, with no check here; decodeChoice picks
    // its alternative from the tag already read. No end check comes before it, so it is required.
    subCodeLength += this.securityCondition.decodeChoice(reader,berTag);

    // If the access mode took 3 bytes and the security condition 5, a length.val of 8 ends
    // decoding here with all three optional fields left null.
    if (subCodeLength == length.val) {
      return codeLength;
    }

    subCodeLength += berTag.decode(reader);

    // Each optional element is decoded only if the look-ahead tag matches it, and a further tag is
    // read only while content bytes remain.
    if (berTag.equals(BitStringValue.tag)) {
       communicationMode = new BitStringValue();
       subCodeLength += communicationMode.decode(reader,false);
       if (subCodeLength == length.val) {
         return codeLength;
       }
       subCodeLength += berTag.decode(reader);
    }

    if (berTag.equals(EnumValue.tag)) {
       lifeCycleStatus = new EnumValue();
       subCodeLength += lifeCycleStatus.decode(reader,false);
       if (subCodeLength == length.val) {
         return codeLength;
       }
       subCodeLength += berTag.decode(reader);
    }

    if (berTag.equals(ValidityPeriod.sequenceTag)) {
       verifLimitDates = new ValidityPeriod();
       subCodeLength += verifLimitDates.decodeSequence(reader,false);
       if (subCodeLength == length.val) {
         return codeLength;
       }
    }

    // Reached when a tag fits no remaining element, or when the counted bytes do not equal the
    // declared length after the last element, including when they overshoot it.
    throw new IOException("Unexpected end of sequence, length tag: "+length.val+", actual sequence length: "+subCodeLength);
  }

  /**
   * The explicit flag is not used here: the SEQUENCE tag is always written.
   */
  public int encodeBody(OutputStream reader,boolean explicit) throws IOException {
    int codeLength = 0;
    if (verifLimitDates != null) {
        codeLength += verifLimitDates.encodeSequence(reader,true);
    }
    if (lifeCycleStatus != null) {
        codeLength += lifeCycleStatus.encode(reader,true);
    }
    if (communicationMode != null) {
        codeLength += communicationMode.encode(reader,true);
    }
    // securityCondition and accessMode have no null check, so both must be set before encoding; a
    // null one throws NullPointerException.
    codeLength += securityCondition.encode(reader);
    codeLength += accessMode.encode(reader,true);
    // codeLength holds the content size here, for example 3 + 5 = 8, and is encoded as the length
    // before the bytes of the length field and tag are added.
    codeLength += BerLength.encodeLength(reader,codeLength);
    codeLength += TAG.encode(reader);
    return codeLength;
  }


  public AccessMode getAccessMode() {
    return accessMode;
  }

  public void setAccessMode(AccessMode accessMode) {
    this.accessMode = accessMode;
  }

  public void setSecurityCondition(AuthExpression securityCondition) {
    this.securityCondition = securityCondition;
  }


  /**
   * Appends this object in ASN.1 value notation, indented by the given level.
   */
  public void appendTo(StringBuilder reference,int level) {
    reference.append("{");
    reference.append("\n" );
    // Fields go one per line, indented by level + 1 tabs; at level 0 each field line starts with
    // one tab and the closing brace with none.
    for (int i = 0; i < level+1; i++) reference.append("\t");
    if (accessMode != null) {
      reference.append("accessMode: ").append(this.accessMode);
    } else {
      reference.append("accessMode: <empty-required-field>");
    }
    reference.append(",\n" );
    for (int i = 0; i < level+1; i++) reference.append("\t");
    if (securityCondition != null) {
        reference.append("securityCondition: ");
        securityCondition.appendTo(reference,level+1);
    } else {
      reference.append("securityCondition: <empty-required-field>");
    }
    // Optional fields are left out entirely when null, each bringing its own comma and new line,
    // while the two required fields above print a placeholder instead.
    if (communicationMode != null) {
      reference.append(",\n" );
      for (int i = 0; i < level+1; i++) reference.append("\t");
      reference.append("communicationMode: ").append(this.communicationMode);
    }
    if (lifeCycleStatus != null) {
      reference.append(",\n" );
      for (int i = 0; i < level+1; i++) reference.append("\t");
      reference.append("lifeCycleStatus: ").append(this.lifeCycleStatus);
    }
    if (verifLimitDates != null) {
      reference.append(",\n" );
      for (int i = 0; i < level+1; i++) reference.append("\t");
        reference.append("verifLimitDates: ");
        verifLimitDates.appendTo(reference,level+1);
    }
    reference.append("\n" );
    for (int i = 0; i < level; i++) reference.append("\t");
    reference.append("}");
  }


  public AuthExpression getSecurityCondition() {
    return securityCondition;
  }


  @Override
  public int decode(InputStream reader) 
  throws IOException
  {
    return decode(reader,true);
  }


  @Override
  public int encode(OutputStream reader) 
  throws IOException
  {
    return encodeBody(reader,true);
  }



  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    appendTo(sb,0);
    return sb.toString();
  }
}
