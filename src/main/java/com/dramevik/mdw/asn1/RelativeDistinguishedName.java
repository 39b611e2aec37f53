/*
 * Holds one SET OF AttributeTypeAndValue and converts it to and from BER. decodeSequenceOf reads
 * the SET tag and the length, then decodes AttributeTypeAndValue elements into the list until the
 * length is met. encodeSequenceOf writes the elements back in reverse for a reversing stream,
 * followed by the length and the tag. RdnSequence calls both methods for each of its items.
 * decode, encode and toString only delegate to them.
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
 * SET OF AttributeTypeAndValue (universal tag 17).
 * Elements are kept in wire order.
 */
public final class RelativeDistinguishedName implements Serializable, BerType
{

  private static BerTag sequenceOfTag = new BerTag(BerTag.UNIVERSAL_CLASS,
                    BerTag.CONSTRUCTED,
                    17);

  private byte[] raw = null;

  /**
   * The constructor creates this list empty. Decoding appends to it, so elements from an earlier
   * decode stay in the list.
   */
  private List<AttributeTypeAndValue> elements = null ;
  

  public RelativeDistinguishedName()
  {
    this.elements = new ArrayList<AttributeTypeAndValue>();
  }

  /**
   * The tag is always read and checked, whatever the value of berTagDecoded. Elements are decoded
   * until the declared length is reached, so zero length gives an empty list.
   */
  public final int decodeSequenceOf(InputStream is, boolean berTagDecoded)
  throws IOException
  {
    int codeLength = 0;

    codeLength += sequenceOfTag.decodeAndCheck(is);

    BerLength length = new BerLength();
    codeLength += length.decode(is);

    int codeLength2 = 0;
    while (codeLength2 < length.val)  {
      AttributeTypeAndValue element = new AttributeTypeAndValue();
      // Passing true makes each element read its own tag, so its count includes that tag.
      codeLength2 += element.decodeSequence(is, true);
      this.elements.add(element);
    }
    // Fires when the last element runs past the declared length, for example a length of 10 with
    // elements of 6 and 6 bytes giving 12.
    if (codeLength2 != length.val)
      throw new IOException("Decoded SequenceOf or SetOf has wrong length. " +
                            "Expected " + length.val + " but has " + codeLength2);
    // The result adds the SET tag, the length bytes and the content: for example 1 + 1 + 10 = 12
    // for a 10-byte body.
    codeLength += codeLength2;

    return codeLength;
  }

  /**
   * berTagDecoded is not used. The SET tag is always written last, so it ends up first once the
   * stream is reversed.
   */
  public final int encodeSequenceOf(OutputStream reverseOS, boolean berTagDecoded)
  throws IOException
  {
    int codeLength = 0;

    // Iterates from the last element to the first, because the output is reversed and the wire
    // must keep list order.
    for (int i = elements.size() - 1; i >=0;) {
      codeLength += elements.get(i).encodeSequence(reverseOS, true);
      i--;
    }

    // The length is the sum of all element encodings, so it is written after them because the
    // output is reversed.
    codeLength += BerLength.encodeLength(reverseOS, codeLength);

    codeLength += sequenceOfTag.encode(reverseOS);

    return codeLength;
  }

  /**
   * Prints each element at depth + 1 tabs, with commas between them, inside braces.
   */
  public void appendTo(StringBuilder sb, int depth)
  {
    sb.append("{\n");
    for (int i = 0; i < depth + 1; i++) {
      sb.append("\t");
    }
    if(this.elements == null)
    	sb.append("null");
    else {
    	Iterator<AttributeTypeAndValue> it =  this.elements.iterator();
    	if(it.hasNext()){
    		it.next().appendTo(sb, depth + 1);
    		while(it.hasNext()){
    			sb.append(",\n");
    			for (int i = 0; i < depth + 1; i++) {
    			  sb.append("\t");
    			}
    			it.next().appendTo(sb, depth + 1);
    		}
    	}
    }
    sb.append("\n");
    for (int i = 0; i < depth; i++) {
      sb.append("\t");
    }
    sb.append("}");
  }

  public int decode(InputStream is) throws IOException {
    return decodeSequenceOf(is, true);
  }

  public int encode(OutputStream reverseOS) throws IOException {
    return encodeSequenceOf(reverseOS, true);
  }

  public String toString()
  {
    StringBuilder sb = new StringBuilder();
    this.appendTo(sb, 0);
    return sb.toString();
  }

}
