/*
 * Decodes and encodes a BER SEQUENCE whose content must be exactly one PasswordId element.
 * Decoding checks the element's tag and that the element fills the declared length. Encoding calls
 * run element first, then length, then SEQUENCE tag, so the encoding is built back to front.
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
 * SEQUENCE holding exactly one required PasswordId pwdId.
 */
public final class PinReferenceSequence implements Serializable, BerType {

	public static final BerTag sequenceTag = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 16);

	private byte[] raw = null;

	private PasswordId pwdId = null ;

	public final int decodeSequence(InputStream is, boolean berTagDecoded) throws IOException {
		BerTag berTag = new BerTag();

		int codeLength = 0;
		int subCodeLength = 0;
		int bytesDecoded;

		// When berTagDecoded is true, the universal SEQUENCE tag is still in the stream and is
		// read and checked here.
		if (berTagDecoded) {
			codeLength += sequenceTag.decodeAndCheck(is);
		}

		BerLength length = new BerLength();
		codeLength += length.decode(is);

		int totalLength = length.val;
		// The returned count covers the whole sequence as declared, before any of its content is
		// read.
		codeLength += totalLength;

		subCodeLength += berTag.decode(is);
		if (berTag.equals(PasswordId.tag)) {
			pwdId = new PasswordId();
			bytesDecoded = pwdId.decode(is, false);
			subCodeLength += bytesDecoded;
			// The element must fill the content exactly: a declared length of 3 matches only if
			// the tag plus the PasswordId bytes total 3; any other tag or total falls to the
			// exception.
			if (subCodeLength == totalLength) {
				return codeLength;
			}
		}

		throw new IOException("Unexpected end of sequence, length tag: "
				+ totalLength + ", actual sequence length: " + subCodeLength);
	}

	public final int encodeSequence(OutputStream reverseOS, boolean berTagDecoded) throws IOException {
		int codeLength = 0;
		// pwdId must be set before encoding, or this call fails.
		codeLength += pwdId.encode(reverseOS, true);

		codeLength += BerLength.encodeLength(reverseOS, codeLength);
		codeLength += sequenceTag.encode(reverseOS);
		return codeLength;
	}

	public final void appendTo(StringBuilder sb, int depth) {
		sb.append("{");
		sb.append("\n");
		for (int i = 0; i < (depth + 1); i++) {
			sb.append("\t");
		}
		if (pwdId != null) {
			sb.append("pwdId: ").append(pwdId);
		} else {
			sb.append("pwdId: <empty-required-field>");
		}
		sb.append("\n");
		for (int i = 0; i < depth; i++) {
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

	public String toString() {
		StringBuilder sb = new StringBuilder();
		this.appendTo(sb, 0);
		return sb.toString();
	}

}
