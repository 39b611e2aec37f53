/*
 * Decodes and encodes a BER SEQUENCE of four parts in fixed order: a mandatory
 * AccessControlObject, a mandatory CertificateEntry, an optional NULL under implicit context tag
 * [0], and a mandatory CertificateWithAuthority under explicit context tag [1]. decodeValue reads
 * one lookahead tag at a time and hands each matching part the stream positioned after its tag. It
 * checks that the consumed content equals the declared length only after the last part.
 * encodeValue writes the parts in reverse into an output filled from the end, then the length and
 * the SEQUENCE tag.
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

/**
 * SEQUENCE of common attributes, class attributes, an optional [0] NULL, and an explicit [1]
 * CertificateWithAuthority.
 */
public final class CvCertificateObject implements Serializable, BerType {

	/**
	 * Class 0, constructed 32 and number 16 form the universal SEQUENCE tag, which is checked or
	 * written only when withTag is true.
	 */
	private static BerTag tag = new BerTag(0, 32, 16);
	private byte[] rawBytes = null;

	private AccessControlObject commonObjectAttributes = null;
	private CertificateEntry classAttributes = null;
	private BerNull subClassAttributes = null;
	private CertificateWithAuthority typeAttributes = null;


	public CvCertificateObject() {
		super();
	}

	public int decodeValue(InputStream iStream, boolean withTag) throws IOException { 

		int codeLength = 0;
		// subCodeLength counts every content byte read, including each lookahead tag and the
		// length octets of the [1] wrapper, so that it can be compared with the declared length at
		// the end.
		int subCodeLength = 0;
		BerTag berTag = new BerTag();
		BerLength berLength = new BerLength();

		if (withTag) {
			// check tag
			codeLength += tag.decodeAndCheck(iStream);
		}

		codeLength += berLength.decode(iStream); 
		int totalLength = berLength.val;
		// The returned size is fixed here as the header size plus the declared content length.
		// Example: a 1-byte tag and a 2-octet length for 200 content bytes give 203.
		codeLength += totalLength;

		subCodeLength += berTag.decode(iStream);
		if (berTag.equals(AccessControlObject.tag)) {
			commonObjectAttributes = new AccessControlObject();
			// decodeSequence is told the tag is already consumed, since it was read above to pick
			// this branch.
			subCodeLength += commonObjectAttributes.decodeSequence(iStream, false);

			subCodeLength += berTag.decode(iStream);
		} 
		else {
			throw new IOException("Tag does not match the mandatory sequence element tag.");
		}

		// The classAttributes tag was read right after commonObjectAttributes, so decodeContent
		// starts at the length octets. A missing entry throws at once, because both leading parts
		// are mandatory.
		if (berTag.equals(CertificateEntry.sequenceTag)) {
			classAttributes = new CertificateEntry();
			subCodeLength += classAttributes.decodeContent(iStream, false);

			subCodeLength += berTag.decode(iStream);
		} 
		else {
			throw new IOException("Tag does not match the mandatory sequence element tag.");
		}
		// Primitive [0] (0x80) marks the optional NULL. If it is absent, berTag still holds the
		// next tag for the [1] check.
		if (berTag.equals(128, 0, 0)) {
			subClassAttributes = new BerNull();
			subCodeLength += subClassAttributes.decode(iStream, false);

			subCodeLength += berTag.decode(iStream);
		}

		// Explicit [1] (0xA1). Its wrapper length is skipped, and CertificateWithAuthority then
		// reads its own SEQUENCE tag. This is the last element, so the consumed count must equal
		// the declared length.
		if (berTag.equals(128, 32, 1)) {
			// Example: a 40-byte inner value under [1] has a one-byte wrapper length, so this
			// block adds 1 + 40 on top of the tag byte already counted.
			subCodeLength += berLength.decode(iStream); 
			typeAttributes = new CertificateWithAuthority();
			subCodeLength += typeAttributes.decodeValue(iStream, true);

			if (subCodeLength == totalLength)
				return codeLength;
		}
		throw new IOException("Unexpected end of sequence, length tag: " + totalLength + ", actual sequence length: "
				+ subCodeLength);
	}


	/**
	 * Written in reverse, starting with the [1] wrapper: inner content, then its length, then the
	 * 0xA1 byte. typeAttributes, classAttributes and commonObjectAttributes must all be non-null.
	 */
	public int encodeValue(OutputStream reverseOS, boolean withTag) throws IOException { 

		int codeLength = 0;

		// encode component typeAttributes, explicitly tagged [1]
		int typeTagLen = 0;
		// The inner value is written with its own tag (true), so typeTagLen is the full inner
		// encoding that the [1] length must cover. A 40-byte value gets a one-byte length and the
		// 0xA1 byte, which adds 42.
		typeTagLen += typeAttributes.encodeValue(reverseOS, true);
		codeLength += typeTagLen;
		codeLength += BerLength.encodeLength(reverseOS, typeTagLen);

		reverseOS.write(0xA1);
		codeLength++;


		// encode optional component subClassAttributes, tagged [0]
		if (null != subClassAttributes) {
			// The NULL goes out without a tag, and then 0x80 replaces its universal tag so that
			// the [0] implicit tag is used.
			codeLength += subClassAttributes.encode(reverseOS, false);
			reverseOS.write(0x80);
			codeLength++;

		}


		// These two parts are written with their own tags, in reverse order so that
		// commonObjectAttributes comes first on the wire.
		codeLength += classAttributes.encodeContent(reverseOS, true);

		codeLength += commonObjectAttributes.encodeSequence(reverseOS, true);

		// codeLength now covers every component including the tag and length bytes, so it is the
		// outer SEQUENCE length.
		codeLength += BerLength.encodeLength(reverseOS, codeLength);

		if (withTag) {
			codeLength += tag.encode(reverseOS);
		}

		return codeLength;
	}

	/**
	 * Mandatory fields print <empty-required-field> when null. The optional subClassAttributes
	 * line appears only when it is set, between classAttributes and typeAttributes.
	 */
	public void appendTo(StringBuilder sb, int indentLevel) {
		sb.append("{");

		sb.append("\n");
		for (int i = 0; i < indentLevel + 1; i++)
			sb.append("\t");
		if (commonObjectAttributes != null) {
			sb.append("commonObjectAttributes: ");
			commonObjectAttributes.appendTo(sb, indentLevel + 1);
		}
		else
			sb.append("commonObjectAttributes: <empty-required-field>");
		sb.append(",\n");
		for (int i = 0; i < indentLevel + 1; i++)
			sb.append("\t");
		if (classAttributes != null) {
			sb.append("classAttributes: ");
			classAttributes.appendTo(sb, indentLevel + 1);
		}
		else
			sb.append("classAttributes: <empty-required-field>");

		if (subClassAttributes != null) {
			sb.append(",\n");
			for (int i = 0; i < indentLevel + 1; i++)
				sb.append("\t");
			sb.append("subClassAttributes: ").append(subClassAttributes);
		}
		sb.append(",\n");
		for (int i = 0; i < indentLevel + 1; i++)
			sb.append("\t");
		if (typeAttributes != null) {
			sb.append("typeAttributes: ");
			typeAttributes.appendTo(sb, indentLevel + 1);
		}
		else
			sb.append("typeAttributes: <empty-required-field>");

		sb.append("\n");
		for (int i = 0; i < indentLevel; i++)
			sb.append("\t");
		sb.append("}");
	}

	@Override
	public int decode(InputStream is) throws IOException {
		return decodeValue(is, true);
	}

	@Override
	public int encode(OutputStream reverseOS) throws IOException {
		return encodeValue(reverseOS, true);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		appendTo(sb, 0);
		return sb.toString();
	}
}
