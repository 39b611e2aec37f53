/*
 * Encodes and decodes a BER SEQUENCE of common attributes, class attributes, an optional NULL
 * tagged [0], and a biometric choice inside a constructed [1] wrapper. encodeBody fills reverseOS
 * back to front, so the choice is written first and each length follows the bytes it counts.
 * decodeBody reads the elements in order and fails on any unexpected tag. The getters return null
 * until decodeBody, the only method here that assigns the fields, has run.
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

public final class BiometricTemplateObject implements Serializable, BerType {

	private static BerTag sequenceTag = new BerTag(0, 32, 16);

	private byte[] code = null;

	private AccessControlObject commonObjectAttributes = null;
	private AuthInfo classAttributes = null;
	private BerNull subClassAttributes = null;
	private BiometricChoice2 typeAttributes = null;

	public BiometricTemplateObject() {
	}

	@Override
	public int encode(OutputStream reverseOS) throws IOException {
		return encodeBody(reverseOS, true);
	}

	public int encodeBody(OutputStream reverseOS, boolean withTag) throws IOException {
		int codeLength = 0;

		// typeAttributes is written first because the output is reversed, and its byte count, held
		// alone in codeLength at this point, becomes the length of the [1] wrapper.
		// typeAttributes, classAttributes and commonObjectAttributes must all be non-null, or a
		// NullPointerException is thrown.
		codeLength += typeAttributes.encode(reverseOS);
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

		// The outer length counts every element and wrapper byte. For instance, 60 content bytes
		// fit in one length byte, so with the one-byte tag encodeBody returns 62.
		codeLength += BerLength.encodeLength(reverseOS, codeLength);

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
		// totalLength is the return value: the header bytes plus the announced content length. A
		// one-byte tag, a one-byte length and 50 content bytes give 52.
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
		// When the optional [0] NULL is absent, the tag read here is already the [1] tag, so the
		// next tag is read only inside the branch.
		codeLength += berTag.decode(is);
		if (berTag.equals(128, 0, 0)) {
			subClassAttributes = new BerNull();
			codeLength += subClassAttributes.decode(is, false);
			codeLength += berTag.decode(is);
		}

		if (berTag.equals(128, 32, 1)) {
			typeAttributes = new BiometricChoice2();
			// Reads the [1] wrapper's own length into berLength. lengthVal already holds the outer
			// value, and the wrapper's length bytes count toward codeLength.
			codeLength += berLength.decode(is);
			codeLength += typeAttributes.decodeChoice(is, null);
			if (codeLength == lengthVal) {
				return totalLength;
			}
		}

		throw new IOException(
				"Unexpected end of sequence, length tag: " + lengthVal + ", actual sequence length: " + codeLength);
	}

	public AccessControlObject getCommonObjectAttributes() {
		return commonObjectAttributes;
	}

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

	public AuthInfo getClassAttributes() {
		return classAttributes;
	}

	public BiometricChoice2 getTypeAttributes() {
		return typeAttributes;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		appendString(sb, 0);

		return sb.toString();
	}
}
