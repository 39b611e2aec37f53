/*
 * Decodes and encodes a two-element BER SEQUENCE. The first element is an object identifier naming
 * the key type, and the second is an element of any tag, held as ANY content. decodeSequence reads
 * forward from an InputStream, fills keyType and keyAttr, and checks that the element bytes add up
 * to the declared length. encodeSequence writes the same fields backwards into a stream that is
 * reversed afterwards. decode and encode delegate to these with withTag true, and toString renders
 * both fields through appendAsString.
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
 * SEQUENCE of a key type identifier and its type dependent attributes.
 */
public final class GenericKeyAttributes implements Serializable, BerType {

	/**
	 * Universal class, constructed, number 16; it is checked on decode and written on encode.
	 */
	private static BerTag sequenceTag = new BerTag(0, 32, 16);

	private byte[] rawData = null;

	private BerObjectIdentifier keyType = null;

	private BerAny keyAttr = null;

	public GenericKeyAttributes() {
	}

	/**
	 * Returns tag bytes plus length bytes plus the declared content length. For example, a 1-byte
	 * tag, a 1-byte length and 20 content bytes give 22. withTag is not consulted.
	 */
	public int decodeSequence(InputStream is, boolean withTag) throws IOException {

		int codeLength = 0;
		int subCodeLength = 0;
		BerTag berTag = new BerTag();

		// The SEQUENCE tag is always checked regardless of withTag.
		codeLength += sequenceTag.decodeAndCheck(is);

		BerLength length = new BerLength();
		int lengthVal;
		codeLength += length.decode(is);
		lengthVal = length.val;

		// Counts declared content length before validation; the check below ensures it matches
		// what was consumed.
		codeLength += lengthVal;

		// subCodeLength counts only content bytes, starting with this element tag, so it can be
		// compared with lengthVal at the end.
		subCodeLength += berTag.decode(is);
		if (!berTag.equals(BerObjectIdentifier.tag)) {
			throw new IOException("Tag does not match the mandatory sequence element tag.");
		}

		keyType = new BerObjectIdentifier();
		// The tag has already been consumed and compared, so the identifier is decoded without
		// reading it again.
		subCodeLength += keyType.decode(is, false);

		// The second element may carry any tag; its bytes are kept as ANY so the attribute type
		// follows keyType.
		subCodeLength += berTag.decode(is);

		keyAttr = new BerAny();
		subCodeLength += keyAttr.decode(is, berTag);

		// A mismatch in either direction between the consumed content and the declared length
		// throws here.
		if (subCodeLength != lengthVal) {
			throw new IOException("Unexpected end of sequence, length tag: " + lengthVal + ", actual sequence length: "
					+ subCodeLength);
		}

		return codeLength;

	}

	/**
	 * Written in reverse: keyAttr precedes keyType in the stream being built, and the length
	 * covers both encodings.
	 */
	public int encodeSequence(OutputStream os, boolean withTag) throws IOException {

		int codeLength = 0;
		codeLength += keyAttr.encode(os);

		codeLength += keyType.encode(os, true);

		// The length covers only the two element encodings summed so far, before the tag is
		// counted.
		codeLength += BerLength.encodeLength(os, codeLength);

		// withTag is ignored, so the SEQUENCE tag is always written. It goes last, which puts it
		// first once the stream is reversed.
		codeLength += sequenceTag.encode(os);
		return codeLength;
	}

	/**
	 * Prints each field on its own line, one tab deeper than indentLevel, with the closing brace
	 * at indentLevel. A null field is shown as <empty-required-field>.
	 */
	public void appendAsString(StringBuilder sb, int indentLevel) {

		sb.append("{");
		sb.append("\n");
		for (int i = 0; i < indentLevel + 1; i++) {
			sb.append("	");
		}
		if (keyType != null) {

			sb.append("keyType: ").append(keyType);
		} else {
			sb.append("keyType: <empty-required-field>");
		}
		sb.append(",\n");
		for (int i = 0; i < indentLevel + 1; i++) {
			sb.append("	");
		}
		if (keyAttr != null) {

			sb.append("keyAttr: ").append(keyAttr);
		} else {
			sb.append("keyAttr: <empty-required-field>");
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
