/*
 * Decodes and encodes a BER record under application tag 1. It holds a required octet string (tag
 * 15), then an optional UTF-8 label (16), an optional octet string path (17) and an optional
 * constructed SecurityInfo (19), always in that order. Decoding reads forward and returns as soon
 * as the bytes consumed equal the declared length. Encoding writes back to front: fields from last
 * to first, then the length, then the outer tag. A non-null encoded array replaces this
 * field-by-field encoding.
 */
package app.asn1.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.jasn1.ber.BerLength;
import org.openmuc.jasn1.ber.BerTag;
import org.openmuc.jasn1.ber.types.BerOctetString;
import org.openmuc.jasn1.ber.types.BerType;
import org.openmuc.jasn1.ber.types.string.BerUTF8String;

@SuppressWarnings("unused")
public class ApplicationRecord implements Serializable, BerType {

	/**
	 * When set, these bytes are written in reverse in place of the length and fields, and only the
	 * outer tag is added.
	 */
	public byte[] encoded = null;

	public BerOctetString aid = null;
	public BerUTF8String label = null;
	public BerOctetString path = null;
	public SecurityInfo ddo = null;

	public ApplicationRecord() {
	}

	@Override public int decode(InputStream is) throws IOException {
		return decodeBody(is, true);
	}

	/**
	 * With explicit false, the caller has already consumed the outer tag. The result counts the
	 * tag, the length octets and the declared content length, not the bytes actually read for
	 * fields.
	 */
	public int decodeBody(InputStream is, boolean explicit) throws IOException {
		int codeLength = 0;
		BerTag berTag = new BerTag();
		boolean subCodeLengthMatches;

		if (explicit) {
			codeLength += TAG.decodeAndCheck(is);
		}

		BerLength length = new BerLength();
		codeLength += length.decode(is);
		int sequenceOfLength = length.val;
		codeLength += length.val;

		int subCodeLength = 0;

		subCodeLength += berTag.decode(is);
		// aid is required, so a first element with any other tag aborts decoding.
		if (!berTag.equals(BerTag.APPLICATION_CLASS, BerTag.PRIMITIVE, 15)) {
			throw new IOException("Tag does not match the mandatory sequence element tag.");
		}
		aid = new BerOctetString();
		subCodeLength += aid.decode(is, false);
		subCodeLengthMatches = subCodeLength == sequenceOfLength;

		if (subCodeLengthMatches) {
			return codeLength;
		}

		// This tag is reused by the checks below, so when label is absent the same tag is tested
		// as a path or ddo tag instead.
		subCodeLength += berTag.decode(is);
		if (berTag.equals(BerTag.APPLICATION_CLASS, BerTag.PRIMITIVE, 16)) {
			label = new BerUTF8String();
			subCodeLength += label.decode(is, false);
			subCodeLengthMatches = subCodeLength == sequenceOfLength;

			if (subCodeLengthMatches) {
				return codeLength;
			}

			subCodeLength += berTag.decode(is);
		}

		if (berTag.equals(BerTag.APPLICATION_CLASS, BerTag.PRIMITIVE, 17)) {
			path = new BerOctetString();
			subCodeLength += path.decode(is, false);
			subCodeLengthMatches = subCodeLength == sequenceOfLength;

			if (subCodeLengthMatches) {
				return codeLength;
			}

			subCodeLength += berTag.decode(is);
		}

		if (berTag.equals(BerTag.APPLICATION_CLASS, BerTag.CONSTRUCTED, 19)) {
			ddo = new SecurityInfo();
			subCodeLength += ddo.decodeSequence(is, false);
			subCodeLengthMatches = subCodeLength == sequenceOfLength;

			if (subCodeLengthMatches) {
				return codeLength;
			}
		}

		// Reached when a tag matches no remaining optional field, or when the fields read do not
		// add up to the declared length.
		throw new IOException(
				"Unexpected end of sequence, length tag: " + sequenceOfLength + ", actual sequence length: " + subCodeLength);
	}

	@Override public int encode(OutputStream os) throws IOException {
		return encodeBody(os, true);
	}

	public int encodeBody(OutputStream os, boolean explicit) throws IOException {
		if (encoded != null) {
			for (int i = encoded.length - 1; i >= 0; i--) {
				os.write(encoded[i]);
			}
			if (explicit) {
				return encoded.length + TAG.encode(os);
			}
			else {
				return encoded.length;
			}
		}
		int codeLength = 0;

		// AppRec ddo --- OPTIONAL
		if (ddo != null) {
			codeLength += ddo.encodeSequence(os, false);

			os.write(0x73); // berTag
			codeLength++;
		}

		//AppRec path --- OPTIONAL
		if (path != null) {
			codeLength += path.encode(os, false);
			os.write(0x51); // berTag
			codeLength++;
		}

		//AppRec label --- OPTIONAL
		if (label != null) {
			codeLength += label.encode(os, false);

			os.write(0x50); // berTag
			codeLength++;
		}

		//AppRec aid
		codeLength += aid.encode(os, false);

		// 0x4F is 0x40 for application class plus tag 15. aid must be non-null by this point.
		os.write(0x4F); // berTag
		codeLength++;

		// The length covers every field byte written so far, excluding the outer tag.
		codeLength += BerLength.encodeLength(os, codeLength);

		if (explicit) {
			codeLength += TAG.encode(os);
		}

		return codeLength;
	}

	/**
	 * Encodes as the single identifier byte 0x61: application class, constructed, tag 1.
	 */
	public static final BerTag TAG = new BerTag(BerTag.APPLICATION_CLASS, BerTag.CONSTRUCTED, 1);

	@Override public String toString() {
		StringBuilder sb = new StringBuilder();
		appendTo(sb, 0);
		return sb.toString();
	}

	/**
	 * A null aid prints a placeholder, while null optional fields are left out. ddo is indented
	 * one level deeper.
	 */
	public void appendTo(StringBuilder sb, int indentLevel) {
		sb.append("{");
		sb.append("\n");
		int i = 0;
		for (i = 0; i < indentLevel + 1; i++) {
			sb.append("\t");
		}
		if (aid != null) {
			sb.append("aid: ").append(aid);
		}
		else {
			sb.append("aid: ");
			sb.append("<empty-required-field>");
		}

		if (label != null) {
			sb.append(",\n");
			for (i = 0; i < indentLevel + 1; i++) {
				sb.append("\t");
			}
			sb.append("label: ").append(label);
		}

		if (path != null) {
			sb.append(",\n");
			for (i = 0; i < indentLevel + 1; i++) {
				sb.append("\t");
			}
			sb.append("path: ").append(path);
		}

		if (ddo != null) {
			sb.append(",\n");
			for (i = 0; i < indentLevel + 1; i++) {
				sb.append("\t");
			}
			sb.append("ddo: ");
			ddo.appendTo(sb, indentLevel + 1);
		}
		sb.append("\n");
		for (i = 0; i < indentLevel; i++) {
			sb.append("\t");
		}
		sb.append("}");
	}

}
