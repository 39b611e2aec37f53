/*
 * Reads and writes the BER form of a SEQUENCE with four elements in fixed order: common
 * attributes, class attributes, an optional [0] NULL and a [1]-tagged X968CertificateAttributes.
 * Decoding is one forward pass that keeps a single look-ahead tag in berTag. It adds every
 * element's bytes into totalSubCodeLength, which must equal the SEQUENCE length at the end.
 * Encoding is the exact mirror: the last element goes first, and each tag is written after the
 * contents it precedes. The outer length is then taken from everything written. appendTo and
 * toString render the fields and mark absent required ones.
 */
package app.asn1.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.jasn1.ber.BerLength;
import org.openmuc.jasn1.ber.BerTag;
import org.openmuc.jasn1.ber.types.BerNull;
import org.openmuc.jasn1.ber.types.BerType;

/**
 * SEQUENCE of common and class attributes, an optional implicit [0] NULL and a required explicit
 * [1] value wrapper.
 */
public class X968CertificateObject implements Serializable, BerType {

	/**
	 * The universal constructed SEQUENCE tag (number 16), checked on decode when berLength is true
	 * and written last on encode.
	 */
	public static final BerTag sequenceTag = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 0x10);

	/**
	 * When set, encodeContent replays these bytes reversed and skips the fields entirely.
	 * decodeContent never fills it.
	 */
	public  byte[] encodedBytes = null;
	public  CommonObjectAttributes  commonObjectAttributes = null;
	public  PlainClassAttributes  classAttributes = null;
	/**
	 * Optional field. It stays null after decoding when no [0] tag follows the class attributes,
	 * and encodeContent then writes nothing for it.
	 */
	public  BerNull  subClassAttributes = null;
	public  X968CertificateAttributes  typeAttributes = null;


	public X968CertificateObject() {
	}

	/**
	 * Returns the bytes read. Every path that does not reach the return inside the [1] branch ends
	 * in an IOException.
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

		// Each element's tag is read before its branch, and after a match the next tag is read
		// ahead.
		codeLength += (subCodeLength = berTag.decode(iStream));
		totalSubCodeLength += subCodeLength;
		// The first element is mandatory, so any other tag aborts decoding before anything else is
		// read.
		if (berTag.equals(CommonObjectAttributes.sequenceTag)) {

			this.commonObjectAttributes  = new CommonObjectAttributes();
			// Passes false because this element's tag was already consumed into berTag.
			codeLength += (subCodeLength = this.commonObjectAttributes.decodeContents(iStream, false));
			totalSubCodeLength += subCodeLength;

			codeLength += (subCodeLength = berTag.decode(iStream));
			totalSubCodeLength += subCodeLength;
		}
		else {
			throw new IOException("Tag does not match the mandatory sequence element tag.");
		}

		// The class attributes must come next. Their tag was read ahead at the end of the branch
		// above.
		if (berTag.equals(PlainClassAttributes.sequenceTag)) {

			this.classAttributes  = new PlainClassAttributes();
			codeLength += (subCodeLength = this.classAttributes.decodeBody(iStream, false));
			totalSubCodeLength += subCodeLength;

			codeLength += (subCodeLength = berTag.decode(iStream));
			totalSubCodeLength += subCodeLength;
		}
		else {
			throw new IOException("Tag does not match the mandatory sequence element tag.");
		}

		// [0] replaces the NULL tag, so the NULL is decoded without its own tag.
		if (berTag.equals(128,0,0)) {

			// The arguments 128, 0, 0 mean context class, primitive, number 0: the single byte
			// 0x80 that encodeContent writes.
			this.subClassAttributes  = new BerNull();
			codeLength += (subCodeLength = this.subClassAttributes.decode(iStream, false));
			totalSubCodeLength += subCodeLength;

			// Reads ahead the tag that the [1] check below compares against.
			codeLength += (subCodeLength = berTag.decode(iStream));
			totalSubCodeLength += subCodeLength;
		}

		// [1] is explicit: its length is read, then the wrapper decodes its own SEQUENCE tag.
		if (berTag.equals(128,32,1)) {

			// Reuses the same BerLength object for the [1] length. Only sequenceLength, saved
			// earlier, is used in the final check, so overwriting length.val leaves that check
			// unchanged.
			codeLength += (subCodeLength = length.decode(iStream));
			totalSubCodeLength += subCodeLength;

			this.typeAttributes  = new X968CertificateAttributes();
			// Passes true because the wrapper's own SEQUENCE tag still lies in the stream after
			// the [1] length.
			codeLength += (subCodeLength = this.typeAttributes.decodeContent(iStream, true));
			totalSubCodeLength += subCodeLength;

			// The consumed bytes must equal the declared length, or the throw below is reached.
			if (totalSubCodeLength == sequenceLength) {
				return codeLength;
			}
		}

		// Reached when [1] is absent or the byte counts differ, since [1] is the last element and
		// is required.
		throw new IOException("Unexpected end of sequence, length tag: " + sequenceLength + ", actual sequence length: " + totalSubCodeLength);
	}

	/**
	 * Written back to front, typeAttributes, classAttributes and commonObjectAttributes must be
	 * non-null.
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

		int codeLength = 0;

		// Passes true so that the wrapper writes its own SEQUENCE tag inside the explicit [1].
		codeLength += this.typeAttributes.encodeContent(oStream, true);

		// The [1] length covers only the wrapper bytes written just before it.
		codeLength += BerLength.encodeLength(oStream, codeLength);

		// Tag byte for constructed [1].
		oStream.write(0xA1);
		// Counts the one tag byte. For a 20-byte wrapper, codeLength is 22 here: 20 plus one
		// length byte plus this tag.
		codeLength += 1;

		if (this.subClassAttributes != null) {
			// Passes false to leave out NULL's universal tag, so the 0x80 byte written next stands
			// in its place.
			codeLength += this.subClassAttributes.encode(oStream, false);

			// Tag byte for primitive [0], written after the NULL body which is encoded without its
			// tag.
			oStream.write(0x80);
			codeLength += 1;
		}

		// Passes true here, while decoding passes false because the tag was read ahead there. The
		// two calls must stay mirror images.
		codeLength += this.classAttributes.encodeBody(oStream, true);

		codeLength += this.commonObjectAttributes.encodeContents(oStream, true);

		// Outer length counts every element byte, including inner tags and lengths.
		codeLength += BerLength.encodeLength(oStream, codeLength);

		if (berLength) {
			codeLength += sequenceTag.encode(oStream);
		}

		return codeLength;
	}

	/**
	 * subClassAttributes is printed only when present because it is optional. The three required
	 * fields print a placeholder when null.
	 */
	public void appendTo(StringBuilder sb, int indentLevel) {

		sb.append("{");
		sb.append("\n");
		for (int i=0; i<indentLevel+1; i++) {
			sb.append("\t");
		}

		if (commonObjectAttributes != null) {
			sb.append("commonObjectAttributes: ");
			commonObjectAttributes.appendTo(sb, indentLevel + 1);
		}
		else {
			sb.append("commonObjectAttributes: ").append("<empty-required-field>");
		}
		sb.append(",\n");

		for (int i=0; i<indentLevel+1; i++) {
			sb.append("\t");
		}
		if (classAttributes != null) {
			sb.append("classAttributes: ");
			classAttributes.appendTo(sb, indentLevel + 1);
		}
		else {
			sb.append("classAttributes: ").append("<empty-required-field>");
		}

		if (subClassAttributes != null) {
			sb.append(",\n");
			for (int i = 0; i < indentLevel + 1; i++) {
				sb.append("\t");
			}
			sb.append("subClassAttributes: ").append(subClassAttributes);
		}

		sb.append(",\n");
		for (int i=0; i<indentLevel+1; i++) {
			sb.append("\t");
		}

		if (typeAttributes != null) {
			sb.append("typeAttributes: ");
			typeAttributes.appendTo(sb, indentLevel + 1);
		}
		else {
			sb.append("typeAttributes: ").append("<empty-required-field>");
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
