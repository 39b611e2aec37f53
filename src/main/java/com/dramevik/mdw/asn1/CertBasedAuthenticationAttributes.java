/*
 * Decodes and encodes a BER SEQUENCE holding a mandatory OCTET STRING (holderAuthorization)
 * followed by an optional INTEGER (securityId). decodeValue reads the header and then the elements
 * in order, checking after each one whether the declared content length is used up. encodeValue
 * writes the fields in reverse into an output filled from the end, then prefixes the length and
 * the tag. appendTo labels the fields cha and cioSecurityId.
 */
package com.dramevik.mdw.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.mdw.jasn1.ber.BerLength;
import org.openmuc.mdw.jasn1.ber.BerTag;
import org.openmuc.mdw.jasn1.ber.types.BerInteger;
import org.openmuc.mdw.jasn1.ber.types.BerOctetString;
import org.openmuc.mdw.jasn1.ber.types.BerType;

/**
 * SEQUENCE of a mandatory OCTET STRING and an optional INTEGER.
 */
public final class CertBasedAuthenticationAttributes implements Serializable, BerType {

	/**
	 * Class 0, constructed 32 and number 16 form the universal SEQUENCE tag. It is checked on
	 * decode and written on encode only when withTag is true.
	 */
	private static BerTag tag = new BerTag(0, 32, 16);

	private byte[] code = null;

	private BerOctetString holderAuthorization = null;
	private BerInteger securityId = null;

	public CertBasedAuthenticationAttributes() {
		super();
	}

	public int decodeValue(InputStream iStream, boolean withTag) throws IOException {
		int codeLength = 0;
		// subCodeLength sums the content bytes, tags included, and is compared with the declared
		// length to find where the sequence ends.
		int subCodeLength = 0;
		BerTag berTag = new BerTag();
		BerLength berLength = new BerLength();

		// With withTag false the caller has already read the tag, and the stream starts at the
		// length.
		if (withTag) {
			// check tag
			codeLength += tag.decodeAndCheck(iStream);
		}

		codeLength += berLength.decode(iStream); 
		int totalLength = berLength.val;
		// The return value is fixed here as the header size plus the declared content length.
		// Example: a 1-byte tag, a 1-byte length and 9 content bytes give 11.
		codeLength += totalLength;

		//decode element #0
		subCodeLength += berTag.decode(iStream);
		// The octet string's tag was read just above, so its decode is told not to read one. A tag
		// of 1 byte, a length of 1 byte and 4 value bytes add 6.
		if (berTag.equals(BerOctetString.tag)) {
			holderAuthorization = new BerOctetString();
			subCodeLength += holderAuthorization.decode(iStream, false);
		}
		else {
			throw new IOException("Tag does not match the mandatory sequence element tag.");
		}
		// If the content ends here, securityId is absent and stays null.
		if (subCodeLength == totalLength)
			return codeLength;

		subCodeLength += berTag.decode(iStream);
		// Anything after the octet string other than a single INTEGER that fills the rest of the
		// content is rejected.
		if (berTag.equals(BerInteger.tag)) {
			//decode optional element #1
			securityId = new BerInteger();
			subCodeLength += securityId.decode(iStream, false);
			// Example: with a declared length of 9, a 6-byte octet string and a 3-byte integer
			// (tag, length, one value byte) sum to 9 and return. Any other sum falls through to
			// the exception.
			if (subCodeLength == totalLength) {
				return codeLength;
			}
		}

		throw new IOException("Unexpected end of sequence, length tag: " + totalLength + ", actual sequence length: "
				+ subCodeLength);
	}

	/**
	 * Reverse encoding: the optional INTEGER goes out first so that it ends up after
	 * holderAuthorization. holderAuthorization must be set.
	 */
	public int encodeValue(OutputStream reverseOS, boolean withTag) throws IOException {
		int codeLength = 0;

		// encode optional component #1
		if (null != securityId) {
			codeLength +=securityId.encode(reverseOS, true);
		}

		codeLength += holderAuthorization.encode(reverseOS, true);

		codeLength += BerLength.encodeLength(reverseOS, codeLength);

		if (withTag) {
			codeLength += tag.encode(reverseOS);
		}

		return codeLength;
	}

	/**
	 * A null mandatory field prints as <empty-required-field>. The securityId line appears only
	 * when securityId is set.
	 */
	public void appendTo(StringBuilder sb, int indentLevel) {
		sb.append("{");

		sb.append("\n");
		for (int i = 0;i < indentLevel + 1; i++)
			sb.append("\t");
		if (holderAuthorization != null)
			sb.append("cha: ").append(holderAuthorization);
		else 
			sb.append("cha: <empty-required-field>");

		if (securityId != null) {
			sb.append(",\n");
			for (int i = 0;i < indentLevel + 1; i++)
				sb.append("\t");
			sb.append("cioSecurityId: ").append(securityId);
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
