/*
 * Decodes and encodes a BER SEQUENCE of two mandatory ENUMERATED values, hand then finger, and
 * renders it as indented text. Decoding reads them in order and checks that their byte count
 * equals the declared length. Encoding writes them backwards, followed by length and tag.
 */
package com.dramevik.mdw.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.mdw.jasn1.ber.BerLength;
import org.openmuc.mdw.jasn1.ber.BerTag;
import org.openmuc.mdw.jasn1.ber.types.BerEnum;
import org.openmuc.mdw.jasn1.ber.types.BerType;

/**
 * SEQUENCE of a hand and a finger enumeration.
 */
public final class FingerSelection implements Serializable, BerType {

	/**
	 * Universal class 0, constructed 32, number 16: the SEQUENCE tag, byte 0x30.
	 */
	public static final BerTag sequenceTag = new BerTag(0, 32, 16);

	private byte[] rawData = null;

	private BerEnum hand = null;

	private BerEnum finger = null;

	public FingerSelection() {
	}

	/**
	 * Returns tag bytes (if withTag), length octets and the declared content length; one BerTag
	 * object is reused for both element tags.
	 */
	public int decodeSequence(InputStream is, boolean withTag) throws IOException {

		int codeLength = 0;
		int subCodeLength = 0;
		BerTag berTag = new BerTag();

		if (withTag) {
			codeLength = codeLength + sequenceTag.decodeAndCheck(is);
		}

		BerLength length = new BerLength();
		int lengthVal;
		codeLength += length.decode(is);
		lengthVal = length.val;

		codeLength += lengthVal;

		// hand is mandatory, so a non-ENUMERATED first tag fails at once.
		subCodeLength += berTag.decode(is);
		if (!berTag.equals(BerEnum.tag)) {
			throw new IOException("Tag does not match the mandatory sequence element tag.");
		}

		hand = new BerEnum();
		// false because the tag was decoded just above; the count adds the element's length and
		// value bytes.
		subCodeLength += hand.decode(is, false);

		subCodeLength += berTag.decode(is);
		if (berTag.equals(BerEnum.tag)) {

			finger = new BerEnum();
			subCodeLength += finger.decode(is, false);
			// Content must end exactly after finger: two one-byte enums take 3 bytes each, so
			// lengthVal must be 6. A mismatch or a non-ENUMERATED second tag reaches the throw
			// below.
			if (subCodeLength == lengthVal) {
				return codeLength;
			}
		}

		throw new IOException("Unexpected end of sequence, length tag: " + lengthVal + ", actual sequence length: "
				+ subCodeLength);

	}

	public int encodeSequence(OutputStream os, boolean withTag) throws IOException {

		int codeLength = 0;
		// Elements are written in reverse, finger before hand, so length and tag follow from the
		// running count; 3 + 3 content bytes give length byte 0x06 and an 8-byte total with the
		// tag.
		codeLength += finger.encode(os, true);

		codeLength += hand.encode(os, true);

		codeLength += BerLength.encodeLength(os, codeLength);

		codeLength += sequenceTag.encode(os);
		return codeLength;
	}

	/**
	 * Tabs indent each field one level deeper than the braces; a null field prints a placeholder
	 * instead of failing.
	 */
	public void appendAsString(StringBuilder sb, int indentLevel) {

		sb.append("{");
		sb.append("\n");
		for (int i = 0; i < indentLevel + 1; i++) {
			sb.append("	");
		}
		if (hand != null) {

			sb.append("hand: ").append(hand);
		} else {
			sb.append("hand: <empty-required-field>");
		}
		sb.append(",\n");
		for (int i = 0; i < indentLevel + 1; i++) {
			sb.append("	");
		}
		if (finger != null) {

			sb.append("finger: ").append(finger);
		} else {
			sb.append("finger: <empty-required-field>");
		}
		sb.append("\n");
		for (int i = 0; i < indentLevel; i++) {
			sb.append("	");
		}
		sb.append("}");
	}

	@Override
	public int decode(InputStream is) throws IOException {
		return decodeSequence(is, true);
	}

	@Override
	public int encode(OutputStream os) throws IOException {
		return encodeSequence(os, true);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		appendAsString(sb, 0);
		return sb.toString();
	}
}
