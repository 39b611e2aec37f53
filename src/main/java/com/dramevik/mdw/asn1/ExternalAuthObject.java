/*
 * Encodes and decodes a BER SEQUENCE of common attributes, class attributes, an optional NULL
 * tagged [0], and an AttributesChoice inside a constructed [1] wrapper. encodeBody writes the
 * elements last to first into reverseOS, putting each length after the bytes it counts. decodeBody
 * reads them first to last, checking every tag and checking the total against the announced
 * length. Only decodeBody assigns the fields, so encoding needs a decoded instance.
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

public final class ExternalAuthObject implements Serializable, BerType {

	private static BerTag sequenceTag = new BerTag(0, 32, 16);

	private byte[] code = null;

	private AccessControlObject commonObjectAttributes = null;
	private AuthInfo classAttributes = null;
	private BerNull subClassAttributes = null;
	private AttributesChoice typeAttributes = null;

	public ExternalAuthObject() {
	}

	@Override
	public int encode(OutputStream reverseOS) throws IOException {
		return encodeBody(reverseOS, true);
	}

	/**
	 * Returns the number of bytes written. withTag false leaves off the SEQUENCE tag for a caller
	 * that writes its own tag instead, as AuthObjectChoice does with 0xA2.
	 */
	public int encodeBody(OutputStream reverseOS, boolean withTag) throws IOException {
		int codeLength = 0;

		codeLength += typeAttributes.encode(reverseOS);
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

	/**
	 * With withTag false, the caller must already have consumed the tag. The return value is the
	 * header plus the announced content length, so a one-byte tag, a one-byte length and 45
	 * content bytes return 47, even though codeLength ends at 45.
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
		// This tag is either the optional [0] NULL or, if that is absent, already the [1] tag.
		codeLength += berTag.decode(is);
		if (berTag.equals(128, 0, 0)) {
			subClassAttributes = new BerNull();
			codeLength += subClassAttributes.decode(is, false);
			codeLength += berTag.decode(is);
		}

		if (berTag.equals(128, 32, 1)) {
			typeAttributes = new AttributesChoice();
			codeLength += berLength.decode(is);
			codeLength += typeAttributes.decodeWithTag(is, null);
			// A count that differs from lengthVal, or any tag other than [1] here, ends in the
			// exception below.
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
			typeAttributes.appendAsString(sb, indentLevel + 1);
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
