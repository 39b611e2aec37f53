/*
 * Encodes and decodes a BER SEQUENCE of common attributes, class attributes, an optional NULL
 * tagged [0], and an AuthKeyInfo inside a constructed [1] wrapper. encodeBody writes back to front
 * into reverseOS, so the AuthKeyInfo comes first and each length follows its content. decodeBody
 * reads in element order and checks each tag. Both return a byte count, and appendString gives
 * toString an indented rendering.
 */
package com.dramevik.mdw.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.mdw.jasn1.ber.BerLength;
import org.openmuc.mdw.jasn1.ber.BerTag;
import org.openmuc.mdw.jasn1.ber.types.BerNull;
import org.openmuc.mdw.jasn1.ber.types.BerType;

public final class InternalAuthObject implements Serializable, BerType {

	private static BerTag sequenceTag = new BerTag(0, 32, 16);

	private byte[] code = null;

	private AccessControlObject commonObjectAttributes = null;
	private AuthInfo classAttributes = null;
	private BerNull subClassAttributes = null;
	private AuthKeyInfo typeAttributes = null;

	public InternalAuthObject() {
	}

	@Override
	public int encode(OutputStream reverseOS) throws IOException {
		return encodeBody(reverseOS, true);
	}

	public int encodeBody(OutputStream reverseOS, boolean withTag) throws IOException {
		int codeLength = 0;

		// typeAttributes, classAttributes and commonObjectAttributes are used without null checks,
		// so all three must be set, which in this class only decodeBody does. After this line,
		// codeLength holds just the AuthKeyInfo bytes, the length the [1] wrapper needs.
		codeLength += typeAttributes.encodeBody(reverseOS, true);
		codeLength += BerLength.encodeLength(reverseOS, codeLength);

		reverseOS.write(0xA1);
		codeLength += 1;

		if (subClassAttributes != null) {

			codeLength += subClassAttributes.encode(reverseOS, false);

			reverseOS.write(0x80);
			codeLength += 1;
		}

		codeLength += classAttributes.encodeContent(reverseOS, true);

		codeLength += commonObjectAttributes.encodeSequence(reverseOS, true);

		codeLength += BerLength.encodeLength(reverseOS, codeLength);

		// AuthObjectChoice calls this with withTag false and writes 0xA3 in place of the SEQUENCE
		// tag.
		if (withTag) {
			codeLength += sequenceTag.encode(reverseOS);
		}

		return codeLength;

	}

	@Override
	public int decode(InputStream is) throws IOException {
		return decodeBody(is, true);
	}

	public int decodeBody(InputStream is, boolean withTag) throws IOException {
		int codeLength = 0;
		BerTag berTag = new BerTag();

		if (withTag) {
			codeLength += sequenceTag.decodeAndCheck(is);
		}

		BerLength berLength = new BerLength();
		codeLength += berLength.decode(is);

		int lengthVal = berLength.val;
		// Example: a one-byte tag and a one-byte length announcing 70 give totalLength 72, and the
		// elements must then add up to exactly 70.
		int totalLength = codeLength + lengthVal;

		// the elements are counted on their own and checked against the length value
		codeLength = 0;

		codeLength += berTag.decode(is);
		if (berTag.equals(AccessControlObject.tag)) {
			commonObjectAttributes = new AccessControlObject();
			codeLength += commonObjectAttributes.decodeSequence(is, false);
		} else {
			throw new IOException("Tag does not match the mandatory sequence element tag.");
		}
		codeLength += berTag.decode(is);
		if (berTag.equals(AuthInfo.sequenceTag)) {
			classAttributes = new AuthInfo();
			codeLength += classAttributes.decodeContent(is, false);
		} else {
			throw new IOException("Tag does not match the mandatory sequence element tag.");
		}
		// If no [0] NULL was sent, this tag is already the [1] tag and is checked below without
		// another read.
		codeLength += berTag.decode(is);
		if (berTag.equals(128, 0, 0)) {
			subClassAttributes = new BerNull();
			codeLength += subClassAttributes.decode(is, false);
			codeLength += berTag.decode(is);
		}

		if (berTag.equals(128, 32, 1)) {
			typeAttributes = new AuthKeyInfo();
			// Reads the [1] wrapper's length into the same BerLength object. lengthVal keeps the
			// outer value, and these bytes are part of the counted content.
			codeLength += berLength.decode(is);
			codeLength += typeAttributes.decode(is, true);
			if (codeLength == lengthVal) {
				return totalLength;
			}
		}

		throw new IOException(
				"Unexpected end of sequence, length tag: " + lengthVal + ", actual sequence length: " + codeLength);
	}

	/**
	 * Field lines get indentLevel + 1 tabs and the closing brace gets indentLevel tabs. A null
	 * required field prints a placeholder, and the NULL line appears only when present.
	 */
	public void appendString(StringBuilder sb, int indentLevel) {
		sb.append("{");

		sb.append("\n");
		for (int i = 0; i < indentLevel + 1; i++) {
			sb.append("\t");
		}

		if (commonObjectAttributes != null) {
			sb.append("commonObjectAttributes: ");
			commonObjectAttributes.appendTo(sb, indentLevel + 1);
		} else {
			sb.append("commonObjectAttributes: <empty-required-field>");
		}
		sb.append(",\n");
		for (int i = 0; i < indentLevel + 1; i++) {
			sb.append("\t");
		}

		if (classAttributes != null) {
			sb.append("classAttributes: ");
			classAttributes.appendTo(sb, indentLevel + 1);
		} else {
			sb.append("classAttributes: <empty-required-field>");
		}

		if (subClassAttributes != null) {
			sb.append(",\n");
			for (int i = 0; i < indentLevel + 1; i++) {
				sb.append("\t");
			}
			sb.append("subClassAttributes: ").append(subClassAttributes);
		}
		sb.append(",\n");
		for (int i = 0; i < indentLevel + 1; i++) {
			sb.append("\t");
		}

		if (typeAttributes != null) {
			sb.append("typeAttributes: ");
			typeAttributes.appendTo(sb, indentLevel + 1);
		} else {
			sb.append("typeAttributes: <empty-required-field>");
		}
		sb.append("\n");
		for (int i = 0; i < indentLevel; i++) {
			sb.append("\t");
		}
		sb.append("}");
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		appendString(sb, 0);

		return sb.toString();
	}
}
