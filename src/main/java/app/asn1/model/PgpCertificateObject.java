/*
 * Decodes and encodes a BER SEQUENCE of common attributes, class attributes, an optional
 * context-specific [0] NULL and a mandatory explicit [1] wrapped ValueContainer. decodeSequence
 * reads the elements in that order and adds up the bytes each one consumes. It then compares that
 * sum with the declared length. encodeSequence writes the same elements in reverse order to an
 * output that is filled back to front. A non-null encoded array skips field encoding and is
 * replayed instead. appendTo renders the fields as indented text for toString and marks missing
 * mandatory fields.
 */
package app.asn1.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.jasn1.ber.BerLength;
import org.openmuc.jasn1.ber.BerTag;
import org.openmuc.jasn1.ber.types.BerNull;
import org.openmuc.jasn1.ber.types.BerType;

/**
 * Same layout as ExternalAuthObject, with PlainClassAttributes as the class attributes and a ValueContainer
 * inside the explicit [1] wrapper.
 */
public class PgpCertificateObject implements Serializable, BerType {

	/**
	 * Universal constructed tag 16, the SEQUENCE tag. It is checked on decode when berTagDone is
	 * true and written on encode when withTag is true.
	 */
	public static final BerTag sequenceTag = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 16);

	/**
	 * When set, encodeSequence replays these bytes instead of encoding the fields. They must hold
	 * the length octets and content but not the SEQUENCE tag, which is added separately.
	 */
	public byte[] encoded = null;

	public CommonObjectAttributes commonAttributes = null;

	public PlainClassAttributes classAttributes = null;

	public BerNull subClassAttributes = null;

	public ValueContainer typeAttributes = null;

	public PgpCertificateObject() {
	}

	/**
	 * Returns the tag octets (if read), plus the length octets, plus the declared content length.
	 * For example, tag 1 + length 1 + content 40 returns 42. subCodeLength counts only content
	 * bytes, including each element's own tag.
	 */
	public int decodeSequence(InputStream is, boolean berTagDone) throws IOException {

		int codeLength = 0;
		int subCodeLength = 0;
		BerTag passedTag = new BerTag();

		if (berTagDone) {
			codeLength += sequenceTag.decodeAndCheck(is);
		}

		BerLength length = new BerLength();
		codeLength += length.decode(is);
		// Saved apart from length, because length is reused for the [1] wrapper and its val is
		// then overwritten.
		int totalLength = length.val;
		codeLength += totalLength;

		subCodeLength += passedTag.decode(is);

		if (passedTag.equals(CommonObjectAttributes.sequenceTag)) {

			commonAttributes = new CommonObjectAttributes();
			// The tag was already consumed and matched above, so the element is decoded without
			// reading its tag again.
			subCodeLength += commonAttributes.decodeContents(is, false);
		} else {
			throw new java.io.IOException("Tag does not match the mandatory sequence element tag.");
		}

		subCodeLength += passedTag.decode(is);

		if (passedTag.equals(PlainClassAttributes.sequenceTag)) {

			classAttributes = new PlainClassAttributes();
			subCodeLength += classAttributes.decodeBody(is, false);
		} else {
			throw new java.io.IOException("Tag does not match the mandatory sequence element tag.");
		}

		subCodeLength += passedTag.decode(is);

		// The optional [0] NULL; when it is present, the tag after it is read for the [1] check.
		if (passedTag.equals(128, 0, 0)) {

			subClassAttributes = new BerNull();
			subCodeLength += subClassAttributes.decode(is, false);
			subCodeLength += passedTag.decode(is);
		}

		if (passedTag.equals(128, 32, 1)) {

			// Reads the [1] wrapper length. The inner value is then decoded with its own tag.
			subCodeLength += length.decode(is);

			typeAttributes = new ValueContainer();
			subCodeLength += typeAttributes.decodeWith(is, true);

			// Any mismatch between counted and declared length, or a missing [1] element, throws
			// below.
			if (subCodeLength == totalLength) {
				return codeLength;
			}
		}

		throw new java.io.IOException("Unexpected end of sequence, length tag: " + totalLength
				+ ", actual sequence length: " + subCodeLength);
	}

	/**
	 * Writes the fields back to front, so the [1] wrapped value is written first. Common and class
	 * attributes must be non-null, and so must typeAttributes when no cached encoding is set.
	 */
	public int encodeSequence(OutputStream os, boolean withTag) throws IOException {

		if (encoded != null) {
			for (int i = encoded.length - 1; i >= 0; i--) {
				os.write(encoded[i]);
			}
			if (withTag) {
				return sequenceTag.encode(os) + encoded.length;
			} else {
				return encoded.length;
			}
		}

		int codeLength = 0;
		int vContentLength = 0;
		// Nothing is written before this, so vContentLength is exactly the wrapped value's size.
		// For example, 12 bytes gives a single 0x0C length octet, and codeLength becomes 14 once
		// the 0xA1 tag is added.
		vContentLength += typeAttributes.encodeWith(os, true);

		codeLength += vContentLength;
		// The [1] length is taken from the inner encoding alone, before the wrapper tag byte is
		// written.
		codeLength += BerLength.encodeLength(os, vContentLength);

		os.write(0xA1);
		codeLength += 1;

		if (subClassAttributes != null) {
			// encode(os, false) writes the NULL without its tag, so the context-specific primitive
			// [0] tag 0x80 is written by hand afterwards. This matches the equals(128, 0, 0) check
			// in decodeSequence.
			codeLength += subClassAttributes.encode(os, false);
			os.write(0x80);
			codeLength += 1;
		}

		int vcodeLength = 0;
		// Class before common attributes, so common attributes come first in the final byte order.
		vcodeLength += classAttributes.encodeBody(os, true);

		vcodeLength += commonAttributes.encodeContents(os, true);

		codeLength += vcodeLength;
		// The outer length covers every element, including the [1] and optional [0] headers. For
		// example, 40 content bytes give length octet 0x28 and a total of 41 before the SEQUENCE
		// tag.
		codeLength += BerLength.encodeLength(os, codeLength);

		if (withTag) {
			codeLength += sequenceTag.encode(os);
		}

		return codeLength;
	}

	/**
	 * Nested fields get indentLevel+1 tabs. The subclass line appears only when the field is set,
	 * and its text comes from the BerNull's own toString.
	 */
	public void appendTo(StringBuilder sb, int indentLevel) {

		sb.append("{");

		sb.append("\n");

		for (int i = 0; i < indentLevel + 1; i++) {
			sb.append("\t");
		}

		if (commonAttributes != null) {
			sb.append("commonObjectAttributes: ");
			commonAttributes.appendTo(sb, indentLevel + 1);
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

	/**
	 * These BerType entry points always read and write the SEQUENCE tag.
	 */
	public int decode(InputStream is) throws IOException {
		return decodeSequence(is, true);
	}

	public int encode(OutputStream os) throws IOException {
		return encodeSequence(os, true);
	}

	public String toString() {
		StringBuilder sb = new StringBuilder();
		appendTo(sb, 0);
		return sb.toString();
	}
}
