/*
 * Holds an attribute type identifier paired with an ANY-typed value as a BER SEQUENCE. Decoding
 * reads the outer tag and length, then the identifier under its own tag, then whatever tag
 * follows, which it hands to the ANY value. Encoding writes the same parts in reverse order, so
 * the output stream is filled from back to front. Both directions treat the outer SEQUENCE tag as
 * always present, and toString renders through appendTo.
 */
package com.dramevik.mdw.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.mdw.jasn1.ber.BerLength;
import org.openmuc.mdw.jasn1.ber.BerTag;
import org.openmuc.mdw.jasn1.ber.types.BerType;

public final class AttributeTypeAndValue implements Serializable, BerType {

	private static BerTag sequenceTag = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 0x10);

	private byte[] encoding = null;

	private AlgorithmOid attributeType = null;
	private AnyParameters attributeValue = null; // ANY

	public int decodeSequence(InputStream is, boolean berTag) throws IOException {
		BerTag berTag_ = new BerTag();
		int codeLength = 0;
		int subCodeLength = 0;

		// the sequence tag is always read, regardless of berTag
		subCodeLength += sequenceTag.decodeAndCheck(is);

		BerLength sequenceTagLength = new BerLength();
		subCodeLength += sequenceTagLength.decode(is);
		// The returned length covers the header plus the declared content. For example, a one-byte
		// tag, a one-byte length and 10 content bytes give 12.
		codeLength += subCodeLength + sequenceTagLength.val;

		// From here subCodeLength counts only content bytes, so it can be checked against the
		// declared length at the end.
		subCodeLength = 0;

		subCodeLength += berTag_.decode(is);
		if (!berTag_.equals(AlgorithmOid.tag)) {
			throw new IOException("Tag does not match the mandatory sequence element tag.");
		}
		attributeType = new AlgorithmOid();
		subCodeLength += attributeType.decode(is, false);

		// The tag of the ANY value is read but not checked: any tag is accepted and passed on, so
		// the value can decode what follows it.
		subCodeLength += berTag_.decode(is);
		attributeValue = new AnyParameters(); // ANY
		subCodeLength += attributeValue.decode(is, berTag_);

		// Succeeds only when the two fields used exactly the declared content length; any
		// shortfall or overrun throws.
		if (subCodeLength == sequenceTagLength.val) {
			return codeLength;
		}

		throw new IOException("Unexpected end of sequence, length tag: " + sequenceTagLength.val + ", actual sequence length: " + subCodeLength);
	}

	public int encodeSequence(OutputStream os, boolean berTag) throws IOException {

		int codeLength = 0;
		// Fields go out last-first, then the length of everything written so far, then the tag, so
		// the stream is built back to front.
		codeLength += attributeValue.encode(os); // ANY
		codeLength += attributeType.encode(os, true);

		codeLength += BerLength.encodeLength(os, codeLength);

		// the sequence tag is always written, regardless of berTag
		codeLength += sequenceTag.encode(os);

		return codeLength;
	}

	/**
	 * Prints each field on its own line, indented one tab deeper than depth, and marks a null
	 * field as an empty required field.
	 */
	public void appendTo(StringBuilder sb, int depth) {

		sb.append("{");
		sb.append("\n");
		for (int i = 0; i < depth + 1; i++) {
			sb.append("\t");
		}
		if (attributeType != null) {
			sb.append("attributeType: ").append(attributeType);
		}
		else {
			sb.append("attributeType: <empty-required-field>");
		}
		sb.append(",\n");
		for (int i = 0; i < depth + 1; i++) {
			sb.append("\t");
		}
		if (attributeValue != null) {
			sb.append("attributeValue: ").append(attributeValue);
		}
		else {
			sb.append("attributeValue: <empty-required-field>");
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
