/*
 * Encodes and decodes a BER SEQUENCE of a required DirectOrIndirectChoice value followed by an
 * optional OCTET STRING reference. decodeValue reads the first element's tag and hands it to the
 * choice decoder. It then treats the sequence as complete if the bytes consumed already match its
 * length, and otherwise expects the octet string. encodeValue writes into a reverse stream, so the
 * optional octet string goes first, then the choice, the length and the SEQUENCE tag.
 */
package com.dramevik.mdw.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.mdw.jasn1.ber.BerLength;
import org.openmuc.mdw.jasn1.ber.BerTag;
import org.openmuc.mdw.jasn1.ber.types.BerOctetString;
import org.openmuc.mdw.jasn1.ber.types.BerType;

public final class CertificateWithAuthority implements Serializable, BerType {

	private static BerTag tag = new BerTag(0, 32, 16);

	private byte[] code = null;

	private DirectOrIndirectChoice value = null;
	private BerOctetString certificationAuthorityReference = null;

	public CertificateWithAuthority() {
		super();
	}

	public int decodeValue(InputStream iStream, boolean withTag) throws IOException {
		int codeLength = 0;
		int subCodeLength = 0;
		BerTag berTag = new BerTag();
		BerLength length = new BerLength();

		//check tag (always, withTag is not used)
		codeLength += tag.decodeAndCheck(iStream);

		codeLength += length.decode(iStream); 
		int totalLength = length.val; //preserve total length (including optional fields) to be able to decode optional fields
		codeLength += totalLength;

		// decode element #0
		subCodeLength += berTag.decode(iStream);
		value = new DirectOrIndirectChoice();
		subCodeLength += value.decodeChoice(iStream, berTag);

		// Equal counts after the first element mean the reference is absent; for example, a length
		// of 40 with the choice consuming all 40 bytes returns at once.
		if (subCodeLength == totalLength) {
			return codeLength;
		}

		subCodeLength += berTag.decode(iStream);
		// Any other tag, or a reference that leaves the counts unequal, falls through to the
		// exception.
		if (berTag.equals(BerOctetString.tag)) {
			//decode optional element #1
			certificationAuthorityReference = new BerOctetString();
			subCodeLength += certificationAuthorityReference.decode(iStream, false);
			if (subCodeLength == totalLength) {
				return codeLength;
			}
		}

		throw new IOException("Unexpected end of sequence, length tag: " + totalLength + ", actual sequence length: "
				+ subCodeLength);
	}

	/**
	 * value is dereferenced without a check, so it must be set; only the reference may be left
	 * out.
	 */
	public int encodeValue(OutputStream reverseOS, boolean withTag) throws IOException {
		int codeLength = 0;

		// encode optional component #1
		if (null != certificationAuthorityReference) {
			codeLength +=certificationAuthorityReference.encode(reverseOS, true);
		}

		codeLength += value.encode(reverseOS);

		// The length covers the reference and the choice, which is all the content written so far.
		codeLength += BerLength.encodeLength(reverseOS, codeLength);

		// the tag is always written, withTag is not used
		codeLength += tag.encode(reverseOS);

		return codeLength;
	}

	/**
	 * The value line is always printed, with a placeholder when null; the reference line is
	 * printed only when set.
	 */
	public void appendTo(StringBuilder sb, int indentLevel) {
		sb.append("{");

		sb.append("\n");
		for (int i = 0;i < indentLevel + 1; i++)
			sb.append("\t");
		if (value != null) {
			sb.append("value: ");
			value.appendTo(sb, indentLevel + 1);
		}
		else 
			sb.append("value: <empty-required-field>");

		if (certificationAuthorityReference != null) {
			sb.append(",\n");
			for (int i = 0;i < indentLevel + 1; i++)
				sb.append("\t");
			sb.append("certificationAuthorityReference: ").append(certificationAuthorityReference);
		}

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
