/*
 * Decodes and encodes a BER CHOICE between a PathOrUrlChoice and an implicitly tagged [0] OCTET
 * STRING. Decoding first offers the tag to PathOrUrlChoice and falls back to the octet string when
 * that consumes nothing. Encoding writes the octet string body before its tag byte, in the
 * back-to-front order used by the other types here.
 */
package com.dramevik.mdw.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.mdw.jasn1.ber.BerTag;
import org.openmuc.mdw.jasn1.ber.types.BerOctetString;
import org.openmuc.mdw.jasn1.ber.types.BerType;

/**
 * CHOICEs:
 * 
 *        indirect PathOrUrlChoice
 *        direct [0] OCTET STRING
 * 
 */
public final class ValueChoice implements Serializable, BerType {

	private byte[] rawBytes = null;

	private PathOrUrlChoice indirect = null;
	private BerOctetString direct = null;

	public ValueChoice() {
	}

	/**
	 * When a tag is passed in, the returned count excludes it, because the caller has read and
	 * counted it. When null is passed, the tag is read here and included in the count.
	 */
	public int decodeChoice(InputStream is, BerTag berTag) throws IOException {
		int codeLength = 0;
		int subCodeLength = 0;
		boolean tagDecoded = false;
		
		if (berTag == null) {
			berTag = new BerTag();

			codeLength += berTag.decode(is);
			tagDecoded = true;
		}
		
		subCodeLength += (indirect = new PathOrUrlChoice()).decodeChoice(is, berTag);
		
		// A return of 0 is taken to mean the tag belongs to none of indirect's alternatives.
		if (subCodeLength != 0) {
			codeLength += subCodeLength;
			return codeLength;
	    }	
		
		// Cleared so that encode and appendTo do not see the discarded attempt.
		indirect = null;
		
		if (berTag.equals(BerTag.CONTEXT_CLASS, BerTag.PRIMITIVE, 0)) {
			// The octet string reads only its length and content; the [0] tag stands in for its
			// universal tag.
			subCodeLength += (direct = new BerOctetString()).decode(is, false);
		}
		else if (!tagDecoded) {
			// a passed tag that matches no item is left to the caller
			return 0;
		}
		else {
			throw new IOException("Error decoding CHOICE: Tag " + berTag
					+ " matched to no item.");
		}

		codeLength += subCodeLength;

		return codeLength;
	}

	public int encode(OutputStream os) throws IOException {
		int codeLength = 0;
		    if (direct != null) {
		    		codeLength += direct.encode(os, false);
		    		// 0x80 is context class, primitive, number 0: the [0] tag, written after the
		    		// body.
		    		os.write(0x80);
		             codeLength++;
		    }
		    else if (indirect != null) {
		    		codeLength += indirect.encode(os);
		    }
		    else {
			throw new IOException("Error encoding CHOICE: No element of CHOICE was selected.");
	    }
		
	    return codeLength;
    

    }	
	
    public void appendTo(StringBuilder sb, int level) {
       if (indirect != null) {
           
            sb.append("indirect: ");
            indirect.appendTo(sb, level + 1);
       }
       else if (direct != null) {
           sb.append("direct: ").append(direct);
       }
       else {
           sb.append("<none>");
       }
		
	}
	
    public int decode(InputStream is) throws IOException {
    	return decodeChoice(is, null);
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
