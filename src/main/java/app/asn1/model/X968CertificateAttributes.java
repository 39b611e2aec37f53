/*
 * Reads and writes the BER form of a SEQUENCE whose only element is an IndirectChoice. Decoding
 * takes the SEQUENCE tag when berLength is true, then the length, then one element tag that goes
 * to the choice. It then checks that the element bytes add up to the declared length. Encoding
 * runs back to front: the choice first, then the length, then the tag. When encodedBytes is set,
 * those bytes are replayed instead.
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
 * SEQUENCE wrapping a single required CHOICE value.
 */
public class X968CertificateAttributes implements Serializable, BerType {

	/**
	 * Universal class, constructed, tag number 16 (0x10): the BER SEQUENCE tag that decode checks
	 * and encode writes.
	 */
	public static final BerTag sequenceTag = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 0x10);

	/**
	 * When non-null, encodeContent writes these bytes in place of value, in reverse index order,
	 * and adds only the tag. decodeContent never sets this field.
	 */
	public  byte[] encodedBytes = null;
	public  IndirectChoice  value = null;


	public X968CertificateAttributes() {
	}

	/**
	 * Returns the total bytes read, with the outer tag included only when berLength is true. Here
	 * the flag decides whether the tag is read, not which length form is used.
	 */
	public int decodeContent(InputStream iStream, boolean berLength) throws IOException {

		BerTag berTag = new BerTag();
		int codeLength = 0;
		int subCodeLength;

		if (berLength) {
			codeLength += sequenceTag.decodeAndCheck(iStream);
		}

		BerLength length = new BerLength();
		codeLength += length.decode(iStream);
		int sequenceLength = length.val;

		int totalSubCodeLength = 0;

		// The tag is read here and passed to the choice, which decides the alternative from it.
		codeLength += (subCodeLength = berTag.decode(iStream));
		totalSubCodeLength += subCodeLength;

		this.value  = new IndirectChoice();
		codeLength += (subCodeLength = this.value.decodeChoice(iStream, berTag));
		totalSubCodeLength += subCodeLength;


		// Any mismatch between declared length and consumed bytes is an error, as no optional
		// elements follow.
		if (totalSubCodeLength != sequenceLength) {
			throw new IOException("Unexpected end of sequence, length tag: " + sequenceLength + ", actual sequence length: " + totalSubCodeLength);
		}

		return codeLength;
	}

	/**
	 * Returns the bytes written. With encodedBytes {1,2,3} and berLength true, the stream gets 3,
	 * 2, 1 and then the tag, and the result is 3 plus the tag's size.
	 */
	public int encodeContent(OutputStream oStream, boolean berLength) throws IOException {

		if (encodedBytes != null) {
			for (int i=encodedBytes.length-1; i>=0; i--) {
				oStream.write(encodedBytes[i]);
			}
			if (berLength) {
				return encodedBytes.length + sequenceTag.encode(oStream);
			}
			else {
				return encodedBytes.length;
			}
		}

		// value must be non-null; its encoding, then length and tag, are written in reverse order.
		int codeLength = 0;

		codeLength += this.value.encode(oStream);

		// At this point codeLength holds only the choice's bytes, so the length written covers
		// exactly the SEQUENCE contents.
		codeLength += BerLength.encodeLength(oStream, codeLength);

		if (berLength) {
			codeLength += sequenceTag.encode(oStream);
		}

		return codeLength;
	}

	/**
	 * Builds a brace block: the field is indented one tab deeper than indentLevel and the closing
	 * brace sits at indentLevel, so nested values line up.
	 */
	public void appendTo(StringBuilder sb, int indentLevel) {

		sb.append("{");
		sb.append("\n");
		for (int i=0; i<indentLevel+1; i++) {
			sb.append("\t");
		}

		if (value != null) {
			sb.append("value: ");
			value.appendTo(sb, indentLevel + 1);
		}
		else {
			sb.append("value: ").append("<empty-required-field>");
		}

		sb.append("\n");
		for (int i=0; i<indentLevel; i++) {
			sb.append("\t");
		}
		sb.append("}");
	}

	@Override
	public int decode(InputStream is) throws IOException {
		return decodeContent(is, true);
	}

	@Override
	public int encode(OutputStream os) throws IOException {
		return encodeContent(os, true);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		appendTo(sb, 0);
		return sb.toString();
	}
}
