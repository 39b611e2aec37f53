/*
 * Decodes and encodes the same four-part BER SEQUENCE layout as KeyObjectAttributes, except that
 * the [1] component is a KeyTypeInfo read with decode and written with encodeBody. Components are
 * read in order, with each tag checked here and the optional [0] detected by reading one tag
 * ahead. The consumed bytes are then compared with the declared length. Encoding writes the
 * components last to first, followed by the length and, only when withTag is set, the SEQUENCE
 * tag. KeyChoice uses withTag false in both directions, because its implicit [15] tag takes the
 * place of this SEQUENCE tag.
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
 * SecretKeyAttributes ::= SEQUENCE {
 * 
 * commonObjectAttributes AccessControlObject,
 * classAttributes PrivateKeyDescription,
 * subClassAttributes [0] KeyLengthAttribute OPTIONAL,
 * typeAttributes [1] KeyTypeInfo
 * 
 * }
 */
public final class SecretKeyAttributes implements Serializable, BerType {
	
	private static BerTag sequenceTag = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 16);
	
	private byte[] rawBytes = null;
	
	private AccessControlObject commonObjectAttributes = null;
	private PrivateKeyDescription classAttributes = null;
	private KeyLengthAttribute subClassAttributes = null;
	private KeyTypeInfo  typeAttributes = null;
	
	public SecretKeyAttributes() {
	}
	
	/**
	 * Returns the bytes consumed: the outer tag if withTag is set, the length bytes and the
	 * declared content length. Throws when a mandatory tag is missing or the contents do not add
	 * up to the declared length.
	 */
	public int decodeSequence(InputStream is, boolean withTag) throws IOException {
		int codeLength = 0;
		int sequenceCodeLength = 0;
		int subCodeLength = 0;
		BerTag berTag = new BerTag();;
		
		if (withTag) {
			codeLength += sequenceTag.decodeAndCheck(is);
		}
		
		BerLength length = new BerLength();
		codeLength += length.decode(is);
		// Saved before the shared BerLength is reused for the [0] and [1] wrapper lengths, which
		// overwrite val.
		sequenceCodeLength = length.val;
		codeLength += sequenceCodeLength;
		subCodeLength = 0;
		
	      // The tag is tested here, and each mandatory component then reads only its length and
	      // body.
	      subCodeLength += berTag.decode(is);
	 	     if (berTag.equals(AccessControlObject.tag)) {
			subCodeLength += (commonObjectAttributes = new AccessControlObject()).decodeSequence(is,false);
		}
	 	     else {
			throw new IOException("Tag does not match the mandatory sequence element tag.");
		}
		
	      subCodeLength += berTag.decode(is);
	 	     if (berTag.equals(PrivateKeyDescription.tag)) {
		  		subCodeLength += (classAttributes = new PrivateKeyDescription()).decodeSequence(is,false);
	    	    	}
	 	     else {
	  		throw new IOException("Tag does not match the mandatory sequence element tag.");
	  	}
	  	
	      // Read ahead: this tag is the optional [0] wrapper if present, otherwise it must already
	      // be [1].
	      subCodeLength += berTag.decode(is);
		
		boolean subClassAttributes_1_flag = (berTag.equals(BerTag.CONTEXT_CLASS,BerTag.CONSTRUCTED,0));
		if (subClassAttributes_1_flag) { // check the BER tag
			// Explicit tagging: the wrapper length is counted, then the inner value decodes its
			// own tag.
			subCodeLength += length.decode(is);
			subCodeLength += (subClassAttributes = new KeyLengthAttribute()).decodeSequence(is, true);

			subCodeLength += berTag.decode(is);
		}
		
		boolean typeAttributes_2_flag = (berTag.equals(BerTag.CONTEXT_CLASS,BerTag.CONSTRUCTED,1));
		if (typeAttributes_2_flag) { // check the BER tag
			subCodeLength += length.decode(is);
			// KeyTypeInfo is passed true and decodes its own tag inside the [1] wrapper.
			subCodeLength += (typeAttributes = new KeyTypeInfo()).decode(is, true);

		}
		else {
			throw new IOException("Unexpected end of sequence, length tag: " + sequenceCodeLength
					+ ", actual sequence length: " + subCodeLength);
		
		}
		// Example: with a declared length of 50, the components and wrappers must total exactly 50
		// bytes.
		if (subCodeLength != sequenceCodeLength) {
			throw new IOException("Unexpected end of sequence, length tag: " + sequenceCodeLength
					+ ", actual sequence length: " + subCodeLength);
		}
		return codeLength;
	}

	public int encodeSequence(OutputStream os, boolean withTag) throws IOException {
		int codeLength = 0;
		int subLength;
		
		// Written first because the output is assembled back to front; once its length is written,
		// 0xA1 goes in front of it as the [1] tag.
		subLength = typeAttributes.encodeBody(os, true);
		codeLength += subLength;
		codeLength += BerLength.encodeLength(os, subLength);
		os.write(0xA1);
		codeLength += 1;
		if (subClassAttributes != null) {
		subLength = subClassAttributes.encodeSequence(os, true);
		codeLength += subLength;
		codeLength += BerLength.encodeLength(os, subLength);
		// An absent optional [0] contributes no bytes at all.
		os.write(0xA0);
		codeLength += 1;
		}
		
		codeLength += classAttributes.encodeSequence(os,true);

		codeLength += commonObjectAttributes.encodeSequence(os,true);


	
		// codeLength is the full content length here, as only body bytes have been written so far.
		codeLength += BerLength.encodeLength(os, codeLength);
		// Skipped by KeyChoice, which writes its [15] tag in place of this one.
		if (withTag) {
			codeLength += sequenceTag.encode(os);
		}
		return codeLength;
	}
	
    public void appendTo(StringBuilder sb, int level) {
      sb.append("{");
      sb.append("\n");
      for (int i = 0; i < level + 1 ; i++) {
          sb.append("\t");
      }
        if (commonObjectAttributes != null) {
            sb.append("commonObjectAttributes: ");
            commonObjectAttributes.appendTo(sb, level + 1);
        }
        else {
            sb.append("commonObjectAttributes: ");
            sb.append("<empty-required-field>");
        }
        sb.append(",\n");
      for (int i = 0; i < level + 1 ; i++) {
          sb.append("\t");
      }
        if (classAttributes != null) {
            sb.append("classAttributes: ");
            classAttributes.appendTo(sb, level + 1);
        }
        else {
            sb.append("classAttributes: ");
            sb.append("<empty-required-field>");
        }
        // The optional field is left out of the text when null; the mandatory ones show a marker
        // instead.
        if (subClassAttributes != null) {
	sb.append(",\n");
      for (int i = 0; i < level + 1 ; i++) {
          sb.append("\t");
      }
        	sb.append("subClassAttributes: ");
            subClassAttributes.appendIndented(sb, level + 1);
        }
	sb.append(",\n");
      for (int i = 0; i < level + 1 ; i++) {
          sb.append("\t");
      }
        if (typeAttributes != null) {
            sb.append("typeAttributes: ");
            typeAttributes.appendTo(sb, level + 1);
        }
        else {
            sb.append("typeAttributes: ");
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
