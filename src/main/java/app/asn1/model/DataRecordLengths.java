/*
 * Holds a BER SEQUENCE of up to seven optional INTEGER record lengths and converts it to and from
 * bytes. Each length is marked by an implicit context-specific primitive tag numbered 0 to 6.
 * decodeValue reads the elements in ascending tag order and stops as soon as the consumed bytes
 * reach the declared length. encodeValue writes them into a reversed stream from tag 6 down to 0,
 * then the length and the SEQUENCE tag. appendTo prints only the fields that are set, and setting
 * encodedBytes makes encoding replay those bytes instead of the fields.
 */
package app.asn1.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.jasn1.ber.BerLength;
import org.openmuc.jasn1.ber.BerTag;
import org.openmuc.jasn1.ber.types.BerInteger;
import org.openmuc.jasn1.ber.types.BerType;

public class DataRecordLengths
	implements Serializable, BerType {

	/**
	 * When non-null, this replaces field encoding; it is written after the tag without a new
	 * length, so it must already contain the length octets and the contents.
	 */
	public byte[] encodedBytes = null;

	public BerInteger oDRecordLength = null;
	public BerInteger prKDRecordLength = null;
	public BerInteger puKDRecordLength = null;
	public BerInteger sKDRecordLength = null;
	public BerInteger cDRecordLength = null;
	public BerInteger dCODRecordLength = null;
	public BerInteger aODRecordLength = null;

	public DataRecordLengths() {
	}

	public int decodeValue(InputStream is, boolean berTypeDecoding) throws IOException {
		BerTag berTag = new BerTag();
		int totalSubReadLength = 0;
		if (berTypeDecoding) {
			totalSubReadLength += tag.decodeAndCheck(is);
		}

		BerLength length = new BerLength();
		int subReadLength = length.decode(is);
		totalSubReadLength += subReadLength;

		int sequenceLength = length.val;
		// Bytes consumed overall: the header octets read here plus the declared content length.
		int codeLength = totalSubReadLength + sequenceLength;
		int arrayLength = 0;

		// An empty SEQUENCE (length 0) is valid: no tag is read and every field stays null.
		if (sequenceLength != 0) {

			subReadLength = berTag.decode(is);
			arrayLength += subReadLength;

			// Each block matches only its own tag number, so elements must arrive in ascending
			// order; a skipped field is fine, but one that is out of order or repeated reaches the
			// exception.
			if (berTag.equals(BerTag.CONTEXT_CLASS, BerTag.PRIMITIVE, 0)) {
				oDRecordLength = new BerInteger();
				// decode(is, false) reads only the length and value, because berTag.decode above
				// has already consumed the tag.
				subReadLength = oDRecordLength.decode(is, false);
				arrayLength += subReadLength;

				// Returning here ends the decode once the declared length is used up, so later
				// fields stay null and no further tag is read.
				if (arrayLength == sequenceLength) {
					return codeLength;
				}

				subReadLength = berTag.decode(is);
				arrayLength += subReadLength;
			}

			if (berTag.equals(BerTag.CONTEXT_CLASS, BerTag.PRIMITIVE, 1)) {
				prKDRecordLength = new BerInteger();
				subReadLength = prKDRecordLength.decode(is, false);
				arrayLength += subReadLength;

				if (arrayLength == sequenceLength) {
					return codeLength;
				}

				subReadLength = berTag.decode(is);
				arrayLength += subReadLength;
			}

			if (berTag.equals(BerTag.CONTEXT_CLASS, BerTag.PRIMITIVE, 2)) {
				puKDRecordLength = new BerInteger();
				subReadLength = puKDRecordLength.decode(is, false);
				arrayLength += subReadLength;

				if (arrayLength == sequenceLength) {
					return codeLength;
				}

				subReadLength = berTag.decode(is);
				arrayLength += subReadLength;
			}

			if (berTag.equals(BerTag.CONTEXT_CLASS, BerTag.PRIMITIVE, 3)) {
				sKDRecordLength = new BerInteger();
				subReadLength = sKDRecordLength.decode(is, false);
				arrayLength += subReadLength;

				if (arrayLength == sequenceLength) {
					return codeLength;
				}

				subReadLength = berTag.decode(is);
				arrayLength += subReadLength;
			}

			if (berTag.equals(BerTag.CONTEXT_CLASS, BerTag.PRIMITIVE, 4)) {
				cDRecordLength = new BerInteger();
				subReadLength = cDRecordLength.decode(is, false);
				arrayLength += subReadLength;

				if (arrayLength == sequenceLength) {
					return codeLength;
				}

				subReadLength = berTag.decode(is);
				arrayLength += subReadLength;
			}

			if (berTag.equals(BerTag.CONTEXT_CLASS, BerTag.PRIMITIVE, 5)) {
				dCODRecordLength = new BerInteger();
				subReadLength = dCODRecordLength.decode(is, false);
				arrayLength += subReadLength;

				if (arrayLength == sequenceLength) {
					return codeLength;
				}

				subReadLength = berTag.decode(is);
				arrayLength += subReadLength;
			}

			if (berTag.equals(BerTag.CONTEXT_CLASS, BerTag.PRIMITIVE, 6)) {
				aODRecordLength = new BerInteger();
				subReadLength = aODRecordLength.decode(is, false);
				arrayLength += subReadLength;

				if (arrayLength == sequenceLength) {
					return codeLength;
				}
			}

			// Reached when a tag matches none of the remaining fields or the elements do not add
			// up to the declared length.
			throw new IOException("Unexpected end of sequence, length tag: " + sequenceLength + ", actual sequence length: " + arrayLength);
		}

		// Only reached for a zero-length SEQUENCE.
		return codeLength;
	}

	public int encodeValue(OutputStream reverseOS, boolean berTypeEncoding) throws IOException {
		if (encodedBytes != null) {
			for (int i = encodedBytes.length - 1; i >= 0; i--) {
				reverseOS.write(encodedBytes[i]);
			}

			if (berTypeEncoding) {
				return tag.encode(reverseOS) + encodedBytes.length;
			}

			return encodedBytes.length;
		} else {
			int codeLength = 0;

			// Fields are written from tag 6 down to 0 because the stream is filled back to front,
			// so the output reads in the ascending tag order that decodeValue expects.
			if (aODRecordLength != null) {
				codeLength += aODRecordLength.encode(reverseOS, false);
				// Each tag byte is 0x80 plus the tag number (context class, primitive), written
				// after the value so that it precedes the value in the final output; e.g.
				// oDRecordLength = 5 alone gives 30 03 80 01 05 and a return of 5.
				reverseOS.write(0x86);
				codeLength += 1;
			}

			if (dCODRecordLength != null) {
				codeLength += dCODRecordLength.encode(reverseOS, false);
				reverseOS.write(0x85);
				codeLength += 1;
			}

			if (cDRecordLength != null) {
				codeLength += cDRecordLength.encode(reverseOS, false);
				reverseOS.write(0x84);
				codeLength += 1;
			}

			if (sKDRecordLength != null) {
				codeLength += sKDRecordLength.encode(reverseOS, false);
				reverseOS.write(0x83);
				codeLength += 1;
			}

			if (puKDRecordLength != null) {
				codeLength += puKDRecordLength.encode(reverseOS, false);
				reverseOS.write(0x82);
				codeLength += 1;
			}

			if (prKDRecordLength != null) {
				codeLength += prKDRecordLength.encode(reverseOS, false);
				reverseOS.write(0x81);
				codeLength += 1;
			}

			if (oDRecordLength != null) {
				codeLength += oDRecordLength.encode(reverseOS, false);
				reverseOS.write(0x80);
				codeLength += 1;
			}

			// The length covers only the element bytes counted so far, so it must be written after
			// every field and before the tag.
			codeLength += BerLength.encodeLength(reverseOS, codeLength);

			if (berTypeEncoding) {
				codeLength += tag.encode(reverseOS);
			}

			return codeLength;
		}
	}

	public void appendTo(StringBuilder buf, int level) {
		buf.append("{");

		boolean isFirstField = true;

		// The first printed field is preceded by a newline and later ones by a comma and newline;
		// with no fields set, the output is a brace, a newline and the closing brace.
		if (oDRecordLength != null) {
			isFirstField = false;
			buf.append("\n");

			for (int i = 0; i < level + 1; i++) {
				buf.append("\t");
			}

			buf.append("oDRecordLength: ").append(oDRecordLength);
		}

		if (prKDRecordLength != null) {
			if (!isFirstField) {
				buf.append(",\n");
			}

			isFirstField = false;

			for (int i = 0; i < level + 1; i++) {
				buf.append("\t");
			}

			buf.append("prKDRecordLength: ").append(prKDRecordLength);
		}

		if (puKDRecordLength != null) {
			if (!isFirstField) {
				buf.append(",\n");
			}

			isFirstField = false;

			for (int i = 0; i < level + 1; i++) {
				buf.append("\t");
			}

			buf.append("puKDRecordLength: ").append(puKDRecordLength);
		}

		if (sKDRecordLength != null) {
			if (!isFirstField) {
				buf.append(",\n");
			}

			isFirstField = false;

			for (int i = 0; i < level + 1; i++) {
				buf.append("\t");
			}

			buf.append("sKDRecordLength: ").append(sKDRecordLength);
		}

		if (cDRecordLength != null) {
			if (!isFirstField) {
				buf.append(",\n");
			}

			isFirstField = false;

			for (int i = 0; i < level + 1; i++) {
				buf.append("\t");
			}

			buf.append("cDRecordLength: ").append(cDRecordLength);
		}

		if (dCODRecordLength != null) {
			if (!isFirstField) {
				buf.append(",\n");
			}

			isFirstField = false;

			for (int i = 0; i < level + 1; i++) {
				buf.append("\t");
			}

			buf.append("dCODRecordLength: ").append(dCODRecordLength);
		}

		if (aODRecordLength != null) {
			if (!isFirstField) {
				buf.append(",\n");
			}

			for (int i = 0; i < level + 1; i++) {
				buf.append("\t");
			}

			buf.append("aODRecordLength: ").append(aODRecordLength);
		}

		buf.append("\n");

		for (int i = 0; i < level; i++) {
			buf.append("\t");
		}

		buf.append("}");
	}

	@Override
    public int decode(InputStream is) throws IOException {
		return decodeValue(is, true);
	}

	@Override
    public int encode(OutputStream os) throws IOException {
		return encodeValue(os, true);
	}

	@Override
    public String toString() {
		StringBuilder buf = new StringBuilder();
		appendTo(buf, 0);
		return buf.toString();
	}

	/**
	 * Universal constructed tag 16 is the SEQUENCE tag, written as the single byte 0x30.
	 */
	public static final BerTag tag = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 16);

}
