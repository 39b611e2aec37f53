/*
 * Reads and writes a BER CHOICE whose alternative is picked by the leading tag. A universal
 * SEQUENCE tag selects a KeyObjectAttributes, and a context-specific constructed [15] tag selects
 * a SecretKeyAttributes. Decoding reads the tag here and hands the rest to the chosen type's
 * decodeSequence without a tag. Encoding has the chosen type write its body first and only then
 * adds the tag, so bytes are produced back to front.
 */
package com.dramevik.mdw.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.mdw.jasn1.ber.BerTag;
import org.openmuc.mdw.jasn1.ber.types.BerType;

/**
 * CHOICEs:
 * 
 *        algIndependentKey KeyObjectAttributes
 *        genericSecretKey [15] SecretKeyAttributes
 */
public final class KeyChoice implements Serializable, BerType {
	
	private byte[] rawBytes = null;
	
 	private KeyObjectAttributes algIndependentKey = null;
 	private SecretKeyAttributes genericSecretKey = null;
	
	public KeyChoice() {
	}
	
	/**
	 * Returns the number of bytes consumed, tag included; for example a 1-byte tag followed by a
	 * SEQUENCE that reports 30 bytes of length and content gives 31. An unknown tag throws
	 * IOException.
	 */
	public int decodeChoice(InputStream is, BerTag berTag) throws IOException {
		int codeLength = 0;
		int subCodeLength = 0;

		// the tag is always read from the stream; a passed tag is not used
		berTag = new BerTag();
		codeLength += berTag.decode(is);

	        if (berTag.equals(KeyObjectAttributes.sequenceTag))  {
	  	      subCodeLength += (algIndependentKey = new KeyObjectAttributes()).decodeSequence(is, false);
	        }
	        else if (berTag.equals(BerTag.CONTEXT_CLASS, BerTag.CONSTRUCTED, 15))  {
	      	      subCodeLength += (genericSecretKey = new SecretKeyAttributes()).decodeSequence(is, false);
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
		    // 0xAF is context class plus constructed with number 15, the [15] tag. It takes the
		    // place of SecretKeyAttributes' own SEQUENCE tag, which is why that body is encoded
		    // with withTag false and the tag byte is written after it.
		    if (genericSecretKey != null) {
			    		codeLength += genericSecretKey.encodeSequence(os,false);
			    		os.write(0xAF);
			             codeLength++;
			    }
		    else if (algIndependentKey != null) {
			    		codeLength += algIndependentKey.encodeSequence(os,true);
			    }
			    else {
				throw new IOException("Error encoding CHOICE: No element of CHOICE was selected.");
		    }
		
		return codeLength;
	}	
	
    public void appendTo(StringBuilder sb, int level) {
       if (algIndependentKey != null) {
           
            sb.append("algIndependentKey: ");
            algIndependentKey.appendTo(sb, level + 1);
       }
       else if (genericSecretKey != null) {
    	   sb.append("genericSecretKey: ");
           genericSecretKey.appendTo(sb, level + 1);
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
