/*
 * Decodes and encodes a BER SEQUENCE whose single element is a CertReference, and renders it as
 * indented text. decodeValue reads the first tag and lets CertReference.decodeChoice consume the
 * element, then requires the consumed bytes to fill the declared length exactly. encodeValue
 * writes back to front: the chosen element first, then the length and, when withTag is set, the
 * sequence tag.
 */
package app.asn1.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.jasn1.ber.BerLength;
import org.openmuc.jasn1.ber.BerTag;
import org.openmuc.jasn1.ber.types.BerType;

/**
 * SecurityInfoWrapper ::= SEQUENCE
 * {
 *  value CertReference
 *  }
 */


public class SecurityInfoWrapper implements Serializable, BerType {

	public byte[] encodedBytes = null;

	public CertReference value = null;

	public SecurityInfoWrapper() {
	}

	
	public static final BerTag SEQUENCE_TAG = new BerTag(BerTag.UNIVERSAL_CLASS,
			BerTag.CONSTRUCTED, 16);

	public int encodeValue(OutputStream reverseOS, boolean withTag)
			throws IOException {

		int codeLength = 0;
		if (encodedBytes != null) {
			// the stream is filled back to front, so bytes go in reverse order
			for (int i = encodedBytes.length - 1; i >= 0; i--) {
				reverseOS.write(encodedBytes[i]);
			}
			codeLength += encodedBytes.length;
			if (withTag) {
				codeLength += SEQUENCE_TAG.encode(reverseOS);
			}
			return codeLength;
		}

		// Stored value.code bytes take precedence, then direct, then indirect; with none set,
		// encoding fails.
		if (value.code != null) {
			for (int i = value.code.length - 1; i >= 0; i--) {
				reverseOS.write(value.code[i]);
			}
			codeLength += value.code.length;
		} else if (value.direct != null) {

			// direct is encoded without its own tag and then given the one-byte context tag, which
			// the count adds as 1.
			codeLength += value.direct.encode(reverseOS, false);
			// context-specific primitive tag [0]
			reverseOS.write(0x80);

			codeLength += 1;
		} else if (value.indirect != null) {
			codeLength += value.indirect.encode(reverseOS);
		} else {
			throw new IOException(
					"Error encoding CHOICE: No element of CHOICE was selected.");
		}

		// codeLength is the content size here and becomes the length prefix.
		codeLength += BerLength.encodeLength(reverseOS, codeLength);

		if (withTag) {
			codeLength += SEQUENCE_TAG.encode(reverseOS);
		}

		return codeLength;
	}

	
	
	/**
	 * The result counts the tag when read, the length octets and the declared content length.
	 */
	public int decodeValue(InputStream is, boolean withTag) throws IOException {
		int codeLength = 0;
		int subCodeLength = 0;
		BerTag berTag = new BerTag();

		if (withTag) {
			codeLength += SEQUENCE_TAG.decodeAndCheck(is);
		}

		BerLength length = new BerLength();
		codeLength += length.decode(is);

		codeLength += length.val;

		subCodeLength += berTag.decode(is);

		value = new CertReference();
		subCodeLength += value.decodeChoice(is, berTag);

		// Any trailing bytes after the single element make the sequence invalid.
		if(subCodeLength == length.val){
			return codeLength;
		}
		else{
			throw new IOException(
					"Unexpected end of sequence, length tag: " + length.val
							+ ", actual sequence length: " + subCodeLength);
		}
	}

	public int decode(InputStream is) throws IOException {
		return decodeValue(is, true);
	}

	public int encode(OutputStream reverseOS) throws IOException {
		return encodeValue(reverseOS, true);
	}

	public String toString() {
		StringBuilder sb = new StringBuilder();
		appendTo(sb, 0);
		return sb.toString();
	}

	public void appendTo(StringBuilder sb, int indentLevel) {
		sb.append("{");
		sb.append("\n");
		for (int i = 0; i < indentLevel + 1; i++) {
			sb.append("\t");
		}
		if (value != null) {
			sb.append("value: ");
			value.appendTo(sb, indentLevel + 1);
		} else {
			sb.append("value: <empty-required-field>");
		}
		sb.append("\n");
		for (int i = 0; i < indentLevel; i++) {
			sb.append("\t");
		}
		sb.append("}");

	}

}
