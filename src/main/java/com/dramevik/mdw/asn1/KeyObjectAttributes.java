/*
 * Decodes and encodes a BER SEQUENCE of four components: two mandatory untagged ones, then an
 * optional explicitly tagged [0] and a mandatory explicitly tagged [1]. Decoding walks the
 * components in order, reading each tag here to decide what comes next, and checks that the bytes
 * used add up to the declared length. Encoding writes the components from last to first and then
 * the length and tag, which matches an output stream that assembles the encoding back to front.
 * KeyChoice recognises this type's alternative by comparing against its public sequence tag.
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
 * KeyObjectAttributes ::= SEQUENCE {
 * 
 * commonObjectAttributes AccessControlObject,
 * classAttributes PrivateKeyDescription,
 * subClassAttributes [0] KeyLengthAttribute OPTIONAL,
 * typeAttributes [1] ObjectValue
 * 
 * }
 */
public final class KeyObjectAttributes implements Serializable, BerType {
	
	/**
	 * Universal constructed tag 16 (SEQUENCE); public so that KeyChoice can test an incoming tag
	 * against it.
	 */
	public static final BerTag sequenceTag = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 16);
	
	private byte[] rawBytes = null;
	
	private AccessControlObject commonObjectAttributes = null;
	private PrivateKeyDescription classAttributes = null;
	private KeyLengthAttribute subClassAttributes = null;
	private ObjectValue typeAttributes = null;
	
	public KeyObjectAttributes() {
	}
	
	/**
	 * Returns all bytes consumed: the outer tag when withTag is set, the length bytes and the
	 * declared content length. Callers that have already read the tag pass false.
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
		// Copied out because the same BerLength object is reused below for the [0] and [1] wrapper
		// lengths, which overwrite val.
		sequenceCodeLength = length.val;
		codeLength += sequenceCodeLength;
		subCodeLength = 0;
		
	      // Each component's tag is read here so it can be tested; the component then decodes only
	      // its length and body, hence withTag false.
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
	  	
	      // One tag is read ahead: it is either the optional [0] wrapper or, when that is absent,
	      // already the [1] tag tested below.
	      subCodeLength += berTag.decode(is);
		
		boolean subClassAttributes_1_flag = (berTag.equals(BerTag.CONTEXT_CLASS,BerTag.CONSTRUCTED,0));
		if (subClassAttributes_1_flag) { // check the BER tag
			// Explicit tagging: the wrapper's length bytes are counted but its value is not
			// checked, and the inner KeyLengthAttribute reads its own tag, hence true.
			subCodeLength += length.decode(is);
			subCodeLength += (subClassAttributes = new KeyLengthAttribute()).decodeSequence(is, true);

			// After the optional element, the next tag is read so the [1] test below sees it.
			subCodeLength += berTag.decode(is);
		}
		
		boolean typeAttributes_2_flag = (berTag.equals(BerTag.CONTEXT_CLASS,BerTag.CONSTRUCTED,1));
		if (typeAttributes_2_flag) { // check the BER tag
			subCodeLength += length.decode(is);
			subCodeLength += (typeAttributes = new ObjectValue()).decodeSequence(is, true);

		}
		else {
			// [1] is mandatory, so any other tag at this point ends decoding with an error.
			throw new IOException("Unexpected end of sequence, length tag: " + sequenceCodeLength
					+ ", actual sequence length: " + subCodeLength);
		}
		// Example: a declared length of 40 must be met exactly by the tags, lengths and contents
		// of all components and wrappers; fewer or more bytes throw.
		if (subCodeLength != sequenceCodeLength) {
			throw new IOException("Unexpected end of sequence, length tag: " + sequenceCodeLength
					+ ", actual sequence length: " + subCodeLength);
		}
		return codeLength;
	}

	public int encodeSequence(OutputStream os, boolean withTag) throws IOException {
		int codeLength = 0;
		int subLength;
		
		// Last component first: its full encoding, then the explicit [1] wrapper length and the
		// tag byte 0xA1 (context, constructed, number 1) in front of it.
		subLength = typeAttributes.encodeSequence(os, true);
		codeLength += subLength;
		codeLength += BerLength.encodeLength(os, subLength);
		os.write(0xA1);
		codeLength += 1;
		if (subClassAttributes != null) {
		subLength = subClassAttributes.encodeSequence(os, true);
		codeLength += subLength;
		codeLength += BerLength.encodeLength(os, subLength);
		// 0xA0 is the [0] wrapper tag; an absent optional component is left out entirely.
		os.write(0xA0);
		codeLength += 1;
		}
		
		codeLength += classAttributes.encodeSequence(os,true);

		codeLength += commonObjectAttributes.encodeSequence(os,true);


	
		// codeLength at this point equals the content length, since everything written so far is
		// body.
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
        // Missing mandatory fields are shown as a marker rather than skipped, while the optional
        // subClassAttributes is omitted when null.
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
