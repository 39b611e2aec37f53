/*
 * Decodes and encodes a SEQUENCE of two elements, start and end, each taken as any type with no
 * tag check. Decoding reads start and then end, and requires their bytes to equal the declared
 * length. Encoding writes end, then start, then the length and tag, building the output back to
 * front.
 */
package app.asn1.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.jasn1.ber.BerLength;
import org.openmuc.jasn1.ber.BerTag;
import org.openmuc.jasn1.ber.types.BerAny;
import org.openmuc.jasn1.ber.types.BerType;

@SuppressWarnings("unused")
public class TimeRange implements Serializable, BerType {

	/**
	 * When set, these bytes are written in reverse in place of the length and fields.
	 */
	public byte[] encoded = null;

	public BerAny start = null;
	public BerAny end = null;

	public TimeRange() {
	}

	@Override public int decode(InputStream is) throws IOException {
		return decodeBody(is, true);
	}

	/**
	 * The result counts the tag, the length octets and the declared content. Field bytes are only
	 * compared against that content length.
	 */
	public int decodeBody(InputStream is, boolean explicit) throws IOException {
		int codeLength = 0;
		BerTag berTag = new BerTag();

		if (explicit) {
			codeLength += TAG.decodeAndCheck(is);
		}

		BerLength length = new BerLength();
		codeLength += length.decode(is);
		int sequenceOfLength = length.val;
		codeLength += length.val;

		int subCodeLength = 0;

		// Each tag is read first and handed to BerAny, so either field accepts any tag.
		subCodeLength += berTag.decode(is);
		start = new BerAny();
		subCodeLength += start.decode(is, berTag);

		subCodeLength += berTag.decode(is);
		end = new BerAny();
		subCodeLength += end.decode(is, berTag);
		boolean subCodeLengthMatches = subCodeLength == sequenceOfLength;

		// Example: a declared length of 10 with start and end taking 12 bytes throws, reporting 10
		// and 12.
		if (!subCodeLengthMatches) {
			throw new IOException(
					"Unexpected end of sequence, length tag: " + sequenceOfLength + ", actual sequence length: " + subCodeLength);
		}

		return codeLength;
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

		// TR end
		codeLength += end.encode(os);

		// TR start
		codeLength += start.encode(os);

		codeLength += BerLength.encodeLength(os, codeLength);

		if (explicit) {
			codeLength += TAG.encode(os);
		}

		return codeLength;
	}

	/**
	 * Universal class, constructed, tag 16: identifier byte 0x30.
	 */
	public static final BerTag TAG = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 16);

	@Override public String toString() {
		StringBuilder sb = new StringBuilder();
		appendTo(sb, 0);
		return sb.toString();
	}

	public void appendTo(StringBuilder sb, int indentLevel) {
		sb.append("{");
		sb.append("\n");
		int i = 0;
		for (i = 0; i < indentLevel + 1; i++) {
			sb.append("\t");
		}
		if (start != null) {
			sb.append("start: ").append(start);
		}
		else {
			sb.append("start: ");
			sb.append("<empty-required-field>");
		}
		sb.append(",\n");
		for (i = 0; i < indentLevel + 1; i++) {
			sb.append("\t");
		}
		if (end != null) {
			sb.append("end: ").append(end);
		}
		else {
			sb.append("end: ");
			sb.append("<empty-required-field>");
		}
		sb.append("\n");
		for (i = 0; i < indentLevel; i++) {
			sb.append("\t");
		}
		sb.append("}");
	}

}
