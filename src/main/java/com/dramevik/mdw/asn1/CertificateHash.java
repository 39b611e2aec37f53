/*
 * Encodes and decodes a BER SEQUENCE of an optional hash algorithm, an optional issuer-and-serial
 * identifier and a required bit string hash value. Each optional part is wrapped in an explicit
 * context tag ([0] or [1]) with its own length, while the bit string keeps its universal tag.
 * decodeValue walks the elements in order, reading one tag ahead to see which optional parts are
 * present, and checks the bytes consumed against the sequence length. encodeValue writes the parts
 * back to front into a reverse stream.
 */
package com.dramevik.mdw.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.mdw.jasn1.ber.BerLength;
import org.openmuc.mdw.jasn1.ber.BerTag;
import org.openmuc.mdw.jasn1.ber.types.BerBitString;
import org.openmuc.mdw.jasn1.ber.types.BerType;

public final class CertificateHash implements Serializable, BerType {

	/**
	 * Universal class, constructed, number 16: the SEQUENCE tag, byte 0x30.
	 */
	private static BerTag tag = new BerTag(0, 32, 16);

	private byte[] code = null;

	private AlgorithmIdentifier hashAlgorithm = null;
	private IssuerSerial certificateId = null;
	private BerBitString hashValue = null;

	public CertificateHash() {
		super();
	}

	public int decodeValue(InputStream iStream, boolean withTag) throws IOException {
		int codeLength = 0;
		int subCodeLength = 0;
		BerTag berTag = new BerTag();
		BerLength berLength = new BerLength();

		if (withTag) {
			// check tag
			codeLength += tag.decodeAndCheck(iStream);
		}

		codeLength += berLength.decode(iStream); 
		// The content length is kept to check against the element bytes; the value returned
		// already includes it, so it covers header plus content.
		int totalLength = berLength.val;
		codeLength += totalLength;

		//decode optional element #0
		subCodeLength += berTag.decode(iStream);
		if (berTag.equals(128, 32, 0)) {
			// The [0] wrapper's length is read and counted; the AlgorithmIdentifier decoder then
			// reads its content, starting with its own tag (true).
			subCodeLength += berLength.decode(iStream); 
			hashAlgorithm = new AlgorithmIdentifier();
			subCodeLength += hashAlgorithm.decodeContent(iStream, true);
			subCodeLength += berTag.decode(iStream);
		}

		if (berTag.equals(128, 32, 1)) {
			//decode optional element #1
			subCodeLength += berLength.decode(iStream); 
			certificateId = new IssuerSerial();
			// IssuerSerial.decodeValue always checks its own SEQUENCE tag, so the [1] wrapper
			// holds a fully tagged IssuerSerial.
			subCodeLength += certificateId.decodeValue(iStream, true);
			subCodeLength += berTag.decode(iStream);
		}

		if (berTag.equals(BerBitString.tag)) {
			//decode element #2
			hashValue = new BerBitString();
			subCodeLength += hashValue.decode(iStream, false); 
			// subCodeLength holds every tag, length and body byte read after the header; for
			// example, 12 content bytes with no optional parts need 1 tag byte plus 11 bytes from
			// hashValue.decode.
			if (subCodeLength == totalLength) {
				return codeLength;
			}
		}

		// Reached when the bit string tag is missing or the counts differ.
		throw new IOException("Unexpected end of sequence, length tag: " + totalLength + ", actual sequence length: "
				+ subCodeLength);
	}

	/**
	 * hashValue is dereferenced without a null check, so it must be set; the optional parts are
	 * skipped when null.
	 */
	public int encodeValue(OutputStream reverseOS, boolean withTag) throws IOException {
		int codeLength = 0;

		// encode component #2
		codeLength +=hashValue.encode(reverseOS, true);
		// encode optional component #1
		if (null != certificateId) {
			int sublength = certificateId.encodeValue(reverseOS, true);
			codeLength += sublength;

			// Each optional part gets its own length and then its context tag byte (0xA1 here,
			// 0xA0 below), which reads as tag, length, content once reversed.
			codeLength += BerLength.encodeLength(reverseOS, sublength);

			reverseOS.write(0xA1);
			codeLength++;
		}

		// encode optional component #0
		if (null != hashAlgorithm) {
			int sublength = hashAlgorithm.encodeContent(reverseOS, true);
			codeLength += sublength;

			codeLength += BerLength.encodeLength(reverseOS, sublength);

			reverseOS.write(0xA0);
			codeLength++;
		}

		// codeLength so far is exactly the content, so it becomes the SEQUENCE length; the result
		// then adds the length bytes and, if withTag is set, the tag.
		codeLength += BerLength.encodeLength(reverseOS, codeLength);

		if (withTag) {
			codeLength += tag.encode(reverseOS);
		}

		return codeLength;
	}

	/**
	 * Fields are joined by a comma and newline and indented one tab past indentLevel, and the
	 * closing brace sits at indentLevel.
	 */
	public void appendTo(StringBuilder sb, int indentLevel) {
		sb.append("{");

		if (hashAlgorithm != null) {
			sb.append("\n");
			for (int i = 0;i < indentLevel + 1; i++)
				sb.append("\t");
			sb.append("hashAlg: ");
			hashAlgorithm.format(sb, indentLevel + 1);
		}

		if (certificateId != null) {
			if (hashAlgorithm != null) 
				sb.append(",\n");
			for (int i = 0;i < indentLevel + 1; i++)
				sb.append("\t");
			sb.append("certId: ");
			certificateId.appendTo(sb, indentLevel + 1);
		}

		if (hashAlgorithm != null || certificateId != null)
			sb.append(",\n");
		for (int i = 0;i < indentLevel + 1; i++)
			sb.append("\t");
		if (hashValue != null)
			sb.append("hashVal: ").append(hashValue);
		else 
			sb.append("hashVal: <empty-required-field>");

		sb.append("\n");
		for (int i = 0;i < indentLevel; i++)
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
