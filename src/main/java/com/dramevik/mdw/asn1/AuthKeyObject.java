/*
 * Encodes and decodes a BER SEQUENCE with four elements in order: common attributes, class
 * attributes, an optional NULL tagged [0], and type attributes inside a constructed [1] wrapper.
 * encodeBody writes into reverseOS back to front, so the last element comes first and each length
 * follows the bytes it counts. decodeBody reads the elements in order and checks each tag. Only
 * decodeBody assigns the fields, so an instance must be decoded before it is encoded. appendString
 * builds the indented text that toString returns.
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

public final class AuthKeyObject implements Serializable, BerType {

	private static BerTag sequenceTag = new BerTag(0, 32, 16);

	private byte[] code = null;

	private AccessControlObject commonObjectAttributes = null;
	private AuthInfo classAttributes = null;
	private BerNull subClassAttributes = null;
	private DerivedKeyInfo typeAttributes = null;

	public AuthKeyObject() {
	}

	@Override
	public int encode(OutputStream reverseOS) throws IOException {
		return encodeBody(reverseOS, true);
	}

	/**
	 * Returns the number of bytes written. typeAttributes, classAttributes and
	 * commonObjectAttributes are used without null checks, so each must be set or a
	 * NullPointerException follows; only subClassAttributes may be null. With withTag false the
	 * SEQUENCE tag is left off, for a caller that writes its own tag in its place.
	 */
	public int encodeBody(OutputStream reverseOS, boolean withTag) throws IOException {
		int codeLength = 0;

		codeLength += typeAttributes.encodeSequence(reverseOS, true);
		codeLength += BerLength.encodeLength(reverseOS, codeLength);

		// 0xA1 here and 0x80 below are the one-byte forms of tags (128, 32, 1) and (128, 0, 0),
		// which decodeBody checks. Each is written after its body because the stream fills back to
		// front.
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
		// Example: a one-byte tag and a one-byte length announcing 40 give totalLength 42, and the
		// elements must then add up to exactly 40.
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
		// This tag is either the optional [0] NULL or, when that is absent, already the [1] tag,
		// which is why a further tag is read only inside the branch.
		codeLength += berTag.decode(is);
		if (berTag.equals(128, 0, 0)) {
			subClassAttributes = new BerNull();
			codeLength += subClassAttributes.decode(is, false);
			codeLength += berTag.decode(is);
		}

		if (berTag.equals(128, 32, 1)) {
			typeAttributes = new DerivedKeyInfo();
			// Reads the [1] wrapper's own length into the reused berLength. This is harmless
			// because lengthVal has kept the outer value, and these length bytes count toward
			// codeLength.
			codeLength += berLength.decode(is);
			codeLength += typeAttributes.decodeSequence(is, true);
			if (codeLength == lengthVal) {
				return totalLength;
			}
		}

		throw new IOException(
				"Unexpected end of sequence, length tag: " + lengthVal + ", actual sequence length: " + codeLength);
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

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		appendString(sb, 0);

		return sb.toString();
	}
}
