/*
 * Decodes and encodes a BER SEQUENCE of an OBJECT IDENTIFIER followed by one element of any type,
 * kept as raw BerAny under whatever tag it carries. decodeSequence checks the SEQUENCE tag, reads
 * the length, and then reads the identifier and the next element. It requires those two to fill
 * the declared length exactly. encodeSequence writes in reverse: attributes, identifier, length,
 * tag. decode, encode and toString call these with fixed arguments.
 */
package com.dramevik.mdw.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.mdw.jasn1.ber.BerLength;
import org.openmuc.mdw.jasn1.ber.BerTag;
import org.openmuc.mdw.jasn1.ber.types.BerAny;
import org.openmuc.mdw.jasn1.ber.types.BerObjectIdentifier;
import org.openmuc.mdw.jasn1.ber.types.BerType;

/**
 * SEQUENCE of a certificate type identifier and its type dependent attributes.
 */
public final class GenericCertificateAttributes implements Serializable, BerType {

	/**
	 * Universal class, constructed, number 16 is the SEQUENCE tag. It is both checked when
	 * decoding and written when encoding.
	 */
	private static BerTag sequenceTag = new BerTag(0, 32, 16);

	private byte[] rawData = null;

	private BerObjectIdentifier certType = null;

	private BerAny certAttr = null;

	public GenericCertificateAttributes() {
	}

	/**
	 * withTag is ignored here; the SEQUENCE tag is always read and checked.
	 */
	public int decodeSequence(InputStream is, boolean withTag) throws IOException {

		int codeLength = 0;
		int subCodeLength = 0;
		BerTag berTag = new BerTag();

		// codeLength counts the header bytes and then adds the declared length. subCodeLength
		// tracks the content separately for the check below.
		codeLength += sequenceTag.decodeAndCheck(is);

		BerLength length = new BerLength();
		int lengthVal;
		codeLength += length.decode(is);
		lengthVal = length.val;

		// Example: a 1-byte tag, a 1-byte length and a declared length of 20 return 22 once the
		// content check passes.
		codeLength += lengthVal;

		// The first element must carry the OBJECT IDENTIFIER tag; any other tag throws before
		// anything is stored.
		subCodeLength += berTag.decode(is);
		if (!berTag.equals(BerObjectIdentifier.tag)) {
			throw new IOException("Tag does not match the mandatory sequence element tag.");
		}

		certType = new BerObjectIdentifier();
		subCodeLength += certType.decode(is, false);

		// Whatever tag follows the identifier is accepted, and the attributes are read as raw ANY
		// content under that tag.
		subCodeLength += berTag.decode(is);

		certAttr = new BerAny();
		subCodeLength += certAttr.decode(is, berTag);

		// The identifier and attributes must fill the declared length exactly; trailing elements
		// cause this to throw.
		if (subCodeLength != lengthVal) {
			throw new IOException("Unexpected end of sequence, length tag: " + lengthVal + ", actual sequence length: "
					+ subCodeLength);
		}

		return codeLength;

	}

	/**
	 * Reverse encoding: attributes, then identifier, then length over both, then the tag; both
	 * fields must be non-null.
	 */
	public int encodeSequence(OutputStream os, boolean withTag) throws IOException {

		int codeLength = 0;
		codeLength += certAttr.encode(os);

		codeLength += certType.encode(os, true);

		// The length covers only the two elements written so far. Example: 15 bytes of attributes
		// and 8 of identifier give length 23, then 1 length byte and 1 tag byte make 25.
		codeLength += BerLength.encodeLength(os, codeLength);

		// withTag is not consulted, so the SEQUENCE tag is always written.
		codeLength += sequenceTag.encode(os);
		return codeLength;
	}

	public void appendAsString(StringBuilder sb, int indentLevel) {

		// Output is a brace block with one tab per indent level. Null fields show a placeholder
		// instead of failing.
		sb.append("{");
		sb.append("\n");
		for (int i = 0; i < indentLevel + 1; i++) {
			sb.append("	");
		}
		if (certType != null) {

			sb.append("certType: ").append(certType);
		} else {
			sb.append("certType: <empty-required-field>");
		}
		sb.append(",\n");
		for (int i = 0; i < indentLevel + 1; i++) {
			sb.append("	");
		}
		if (certAttr != null) {

			sb.append("certAttr: ").append(certAttr);
		} else {
			sb.append("certAttr: <empty-required-field>");
		}
		sb.append("\n");
		for (int i = 0; i < indentLevel; i++) {
			sb.append("	");
		}
		sb.append("}");
	}

	@Override
	public int decode(InputStream is) throws IOException {
		return decodeSequence(is, true);
	}

	@Override
	public int encode(OutputStream os) throws IOException {
		return encodeSequence(os, true);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		appendAsString(sb, 0);
		return sb.toString();
	}
}
