/*
 * Encodes a BER SEQUENCE of an optional boolean followed by a required octet string key
 * identifier. Decoding reads one tag and, if it is a BOOLEAN, decodes it and reads the next tag,
 * which must then be the octet string. The content must end exactly at the declared length.
 * Encoding writes the octet string first and the boolean after it, then the length and, when
 * berTag is set, the tag, so the stream is filled back to front.
 */
package com.dramevik.mdw.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.mdw.jasn1.ber.BerLength;
import org.openmuc.mdw.jasn1.ber.BerTag;
import org.openmuc.mdw.jasn1.ber.types.BerBoolean;
import org.openmuc.mdw.jasn1.ber.types.BerType;

public final class DerivedKeyInfo implements Serializable, BerType {

	public static final BerTag sequenceTag = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 0x10);

	private byte[] encoding = null;

	private BerBoolean derivedKey = null;
	private OctetStringValue authKeyId = null;

	public int decodeSequence(InputStream is, boolean berTag) throws IOException {
		BerTag berTag_ = new BerTag();
		int codeLength = 0;
		int subCodeLength = 0;

		if (berTag) {
			subCodeLength += sequenceTag.decodeAndCheck(is);
		}

		BerLength sequenceTagLength = new BerLength();
		subCodeLength += sequenceTagLength.decode(is);
		codeLength += subCodeLength + sequenceTagLength.val;

		subCodeLength = 0;

		subCodeLength += berTag_.decode(is);
		// When the boolean is absent, the first tag read is reused for the octet string check
		// below.
		if (berTag_.equals(BerBoolean.tag)) {
			derivedKey = new BerBoolean();
			subCodeLength += derivedKey.decode(is, false);

			subCodeLength += berTag_.decode(is);
		}
		if (berTag_.equals(OctetStringValue.tag)) {
			authKeyId = new OctetStringValue();
			subCodeLength += authKeyId.decode(is, false);

			// Any other tag, or content that does not end right after the octet string, falls
			// through to the exception.
			if (subCodeLength == sequenceTagLength.val) {
				return codeLength;
			}
		}

		throw new IOException("Unexpected end of sequence, length tag: " + sequenceTagLength.val + ", actual sequence length: " + subCodeLength);
	}

	public int encodeSequence(OutputStream os, boolean berTag) throws IOException {

		int codeLength = 0;
		// The required octet string is written unconditionally and before the optional boolean,
		// because the output is built back to front.
		codeLength += authKeyId.encode(os, true);
		if (derivedKey != null) {
			codeLength += derivedKey.encode(os, true);
		}

		codeLength += BerLength.encodeLength(os, codeLength);

		// the sequence tag is written only when berTag is true
		if (berTag) {
			codeLength += sequenceTag.encode(os);
		}

		return codeLength;
	}

	/**
	 * Prints the boolean line only when it is set; the key identifier line always appears and is
	 * marked as an empty required field when null.
	 */
	public void appendTo(StringBuilder sb, int depth) {

		sb.append("{");
		boolean empty = true;
		if (derivedKey != null) {
			empty = false;
			sb.append("\n");
			for (int i = 0; i < depth + 1; i++) {
				sb.append("\t");
			}
			sb.append("derivedKey: ").append(derivedKey);
		}
		if (!empty) {
			sb.append(",\n");
		}
		for (int i = 0; i < depth + 1; i++) {
			sb.append("\t");
		}
		if (authKeyId != null) {
			sb.append("authKeyId: ").append(authKeyId);
		}
		else {
			sb.append("authKeyId: <empty-required-field>");
		}
		sb.append("\n");
		for (int i = 0; i < depth; i++) {
			sb.append("\t");
		}
		sb.append("}");

	}

	@Override
	public final int decode(InputStream is) throws IOException {
		return decodeSequence(is, true);
	}

	@Override
	public final int encode(OutputStream os) throws IOException {
		return encodeSequence(os, true);
	}

	@Override
	public final String toString() {
		StringBuilder sb = new StringBuilder();
		appendTo(sb, 0);
		return sb.toString();
	}
}
