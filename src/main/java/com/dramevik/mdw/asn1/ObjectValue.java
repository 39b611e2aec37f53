/*
 * Decodes and encodes a BER SEQUENCE with a single ValueChoice component. The SEQUENCE tag is
 * always read and written here regardless of withTag, which matches KeyObjectAttributes passing
 * true inside its [1] wrapper. The component's tag is read here and passed to ValueChoice, so that
 * ValueChoice can try its alternatives against it.
 */
package com.dramevik.mdw.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.mdw.jasn1.ber.BerLength;
import org.openmuc.mdw.jasn1.ber.BerTag;
import org.openmuc.mdw.jasn1.ber.types.BerType;

/**
 * ObjectValue ::= SEQUENCE {
 *   value ValueChoice
 * }
 */
public final class ObjectValue implements Serializable, BerType {
	
	private static BerTag sequenceTag = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 16);
	
	private byte[] rawBytes = null;
	
	private ValueChoice value = null;
	
	public ObjectValue() {
	}
	
	public int decodeSequence(InputStream is, boolean withTag) throws IOException {
		int codeLength = 0;
		int sequenceCodeLength = 0;
		int subCodeLength = 0;
		BerTag berTag = new BerTag();;
		
		// the sequence tag is always read, whatever withTag says
		codeLength += sequenceTag.decodeAndCheck(is);
		
		BerLength length = new BerLength();
		codeLength += length.decode(is);
		sequenceCodeLength = length.val;
		codeLength += sequenceCodeLength;
		subCodeLength = 0;
	
	      // The tag bytes are counted here because ValueChoice, given a tag, reports only what it
	      // reads after it. For a tag it does not recognise it returns 0, leaving just the tag
	      // bytes to be compared below.
	      subCodeLength = berTag.decode(is);
	      subCodeLength +=(value = new ValueChoice()).decodeChoice(is, berTag);
	
		// Example: with a declared length of 18, one tag byte plus 17 from a direct OCTET STRING
		// passes; any other total throws.
		if (subCodeLength != sequenceCodeLength) {
			throw new IOException("Unexpected end of sequence, length tag: " + sequenceCodeLength
					+ ", actual sequence length: " + subCodeLength);
		}
		return codeLength;
	}

	public int encodeSequence(OutputStream os, boolean withTag) throws IOException {
		int codeLength = 0;
		
		codeLength += value.encode(os);
		
	
		// The length covers exactly the bytes of value, which were written before it in
		// back-to-front order.
		codeLength += BerLength.encodeLength(os, codeLength);
		// the sequence tag is always written, whatever withTag says
		codeLength += sequenceTag.encode(os);
		
		return codeLength;
	}
	
	
    public void appendTo(StringBuilder sb, int level) {
      sb.append("{");
      sb.append("\n");
      for (int i = 0; i < level + 1 ; i++) {
          sb.append("\t");
      }
      
    if (value != null) {
        sb.append("value: ");
        value.appendTo(sb, level + 1);
    }
    else {
        sb.append("value: ");
        sb.append("<empty-required-field>");
    }
    
		sb.append("\n");
		for (int i = 0; i < level; i++) {
			sb.append("\t");
		}
		sb.append("}");
	}
	
    public int decode(InputStream is) throws IOException {
    	return decodeSequence(is, true);
    	
    
    }
   
    public int encode(OutputStream os) throws IOException {
    	
    	return encodeSequence(os, true);
    }
    
    
	
	
    /**
     * Returns a string representation of this object.
     * @return A string representation for this object.
     */
    public String toString() {
		StringBuilder sb = new StringBuilder();
		appendTo(sb, 0);
		return sb.toString();
	}
}
