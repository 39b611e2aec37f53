/*
 * Encodes and decodes a BER SEQUENCE that pairs a required issuer DistinguishedName with a
 * required serial number IntegerValue. decodeValue checks the SEQUENCE tag and reads the length,
 * then decodes the issuer from the tag it reads ahead. It then requires an IntegerValue tag and a
 * byte count equal to the sequence length. encodeValue writes serial number, issuer, length and
 * tag in that order into a reverse stream, so they read as tag, length, issuer, serial.
 */
package com.dramevik.mdw.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.mdw.jasn1.ber.BerLength;
import org.openmuc.mdw.jasn1.ber.BerTag;
import org.openmuc.mdw.jasn1.ber.types.BerType;

public final class IssuerSerial implements Serializable, BerType {

	private static BerTag tag = new BerTag(0, 32, 16);

	private byte[] code = null;

	private DistinguishedName issuer = null;
	private IntegerValue serialNumber = null;

	public IssuerSerial() {
		super();
	}

	public int decodeValue(InputStream iStream, boolean withTag) throws IOException {
		int codeLength = 0;
		int subCodeLength = 0;
		BerTag berTag = new BerTag();
		BerLength berLength = new BerLength();

		// check tag (always, withTag is not used)
		codeLength += tag.decodeAndCheck(iStream);

		codeLength += berLength.decode(iStream); 
		int totalLength = berLength.val;
		// The result is header bytes plus the declared content length; for example, 30 content
		// bytes after a 2-byte header return 32 once the contents check out.
		codeLength += totalLength;

		//decode element #0
		subCodeLength += berTag.decode(iStream);
		issuer = new DistinguishedName();
		// This tag was read here and handed to decodeChoice. Whether that call uses it or reads
		// its own depends on DistinguishedName.
		subCodeLength += issuer.decodeChoice(iStream, berTag);

		//decode element #1
		subCodeLength += berTag.decode(iStream);
		// The serial number's tag was read just above, so decode gets false; any other tag leads
		// to the exception.
		if (berTag.equals(IntegerValue.tag)) {
			serialNumber = new IntegerValue();
			subCodeLength += serialNumber.decode(iStream, false);
			// Only an exact match of consumed and declared length returns; extra or missing bytes
			// throw.
			if (subCodeLength == totalLength) {
				return codeLength;
			}
		}

		throw new IOException("Unexpected end of sequence, length tag: " + totalLength + ", actual sequence length: "
				+ subCodeLength);
	}

	public int encodeValue(OutputStream reverseOS, boolean withTag) throws IOException {
		int codeLength = 0;

		// Both fields are dereferenced without checks, so encoding needs issuer and serialNumber
		// set.
		codeLength += serialNumber.encode(reverseOS, true);

		codeLength += issuer.encode(reverseOS);

		codeLength += BerLength.encodeLength(reverseOS, codeLength);

		// the tag is always written, withTag is not used
		codeLength += tag.encode(reverseOS);

		return codeLength;
	}

	/**
	 * Both fields are always printed, each replaced by a placeholder when null.
	 */
	public void appendTo(StringBuilder sb, int indentLevel) {
		sb.append("{");

		sb.append("\n");
		for (int i = 0;i < indentLevel + 1; i++)
			sb.append("\t");
		if (issuer != null) {
			sb.append("issuer: ");
			issuer.appendTo(sb, indentLevel + 1);
		}
		else 
			sb.append("issuer: <empty-required-field>");

		sb.append(",\n");
		for (int i = 0;i < indentLevel + 1; i++)
			sb.append("\t");
		if (serialNumber != null) 
			sb.append("serialNumber: ").append(serialNumber);
		else 
			sb.append("serialNumber: <empty-required-field>");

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
