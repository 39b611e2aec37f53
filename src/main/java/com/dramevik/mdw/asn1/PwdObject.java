/*
 * Encodes and decodes a BER SEQUENCE of common attributes, class attributes, an optional NULL
 * tagged [0], and password attributes inside a constructed [1] wrapper. encodeBody writes back to
 * front into reverseOS, while decodeBody reads in element order, checking each tag and checking
 * the total against the announced length. The SEQUENCE tag is public, so AuthObjectChoice can
 * recognise this alternative by it. The getters return null until decodeBody has assigned their
 * fields.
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

public final class PwdObject implements Serializable, BerType {

	public static final BerTag sequenceTag = new BerTag(0, 32, 16);

	private byte[] code = null;

	private AccessControlObject commonObjectAttributes = null;
	private AuthInfo classAttributes = null;
	private BerNull subClassAttributes = null;
	private PasswordAttributes typeAttributes = null;

	public PwdObject() {
	}

	@Override
	public int encode(OutputStream reverseOS) throws IOException {
		return encodeBody(reverseOS, true);
	}

	/**
	 * All three required fields must be non-null, or a NullPointerException is thrown. The method
	 * returns the number of bytes written, tag included.
	 */
	public int encodeBody(OutputStream reverseOS, boolean withTag) throws IOException {
		int codeLength = 0;

		codeLength += typeAttributes.encodeValue(reverseOS, true);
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

		// The SEQUENCE tag is written whatever withTag is, so this output always starts with it.
		// decodeChoice in AuthObjectChoice matches this tag to select the pwd alternative.
		codeLength += sequenceTag.encode(reverseOS);

		return codeLength;

	}

	@Override
	public int decode(InputStream is) throws IOException {
		return decodeBody(is, true);
	}

	/**
	 * Unlike encodeBody, this method honours withTag: with false, the caller (for example
	 * AuthObjectChoice) has already read the tag.
	 */
	public int decodeBody(InputStream is, boolean withTag) throws IOException {
		int codeLength = 0;
		BerTag berTag = new BerTag();

		if (withTag) {
			codeLength += sequenceTag.decodeAndCheck(is);
		}

		BerLength berLength = new BerLength();
		codeLength += berLength.decode(is);

		int lengthVal = berLength.val;
		// Example: a one-byte tag and a one-byte length announcing 35 return totalLength 37, and
		// the elements must then sum to exactly 35.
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
		// This is either the optional [0] NULL tag or, when that is absent, already the [1] tag,
		// so a further tag is read only inside the branch.
		codeLength += berTag.decode(is);
		if (berTag.equals(128, 0, 0)) {
			subClassAttributes = new BerNull();
			codeLength += subClassAttributes.decode(is, false);
			codeLength += berTag.decode(is);
		}

		if (berTag.equals(128, 32, 1)) {
			typeAttributes = new PasswordAttributes();
			// Reads the [1] wrapper's length. berLength is reused, but lengthVal has kept the
			// outer length.
			codeLength += berLength.decode(is);
			codeLength += typeAttributes.decodeValue(is, true);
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

	/**
	 * Field lines get indentLevel + 1 tabs and the closing brace gets indentLevel tabs. Null
	 * required fields print a placeholder.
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

	public AuthInfo getClassAttributes() {
		return classAttributes;
	}

	public PasswordAttributes getTypeAttributes() {
		return typeAttributes;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		appendString(sb, 0);

		return sb.toString();
	}
}
