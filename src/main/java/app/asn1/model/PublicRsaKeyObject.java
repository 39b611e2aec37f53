/*
 * Maps a BER SEQUENCE to public fields: common object attributes, key attributes, an optional [0]
 * element and a required [1] element, the last two explicitly tagged. decodeValue reads each tag
 * itself and checks it against the expected value before passing the body to that element's type.
 * It counts bytes to confirm the sequence ends exactly at its declared length. encodeValue writes
 * the elements last-first, each with its length and tag after it, then the outer length and tag,
 * so the output stream must assemble bytes in reverse; rawValue, when set, bypasses field
 * encoding.
 */
package app.asn1.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.jasn1.ber.BerLength;
import org.openmuc.jasn1.ber.BerTag;
import org.openmuc.jasn1.ber.types.BerType;

public class PublicRsaKeyObject implements Serializable, BerType {

	public static final BerTag sequenceTag = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 0x10);

	public byte[] rawValue = null;

	public CommonObjectAttributes commonObjectAttributes = null;
	public KeyAttributes classAttributes = null;
	public CertificateProfile subClassAttributes = null;
	public KeyedValueSequence typeAttributes = null;

	public int decodeValue(InputStream is, boolean withTag) throws IOException {
		int codeLength = 0;
		BerTag berTag = new BerTag();
		if (withTag) {
			codeLength += sequenceTag.decodeAndCheck(is);
		}
		BerLength length = new BerLength();
		codeLength += length.decode(is);
		// length is reused for the explicit tags below, so keep the sequence length
		int lengthVal = length.val;
		int totalLength = lengthVal + codeLength;
		codeLength += berTag.decode(is);
		if (!berTag.equals(CommonObjectAttributes.sequenceTag)) {
			throw new IOException("Tag does not match the mandatory sequence element tag.");
		}
		commonObjectAttributes = new CommonObjectAttributes();
		codeLength += commonObjectAttributes.decodeContents(is, false);
		codeLength += berTag.decode(is);
		if (!berTag.equals(KeyAttributes.TAG)) {
			throw new IOException("Tag does not match the mandatory sequence element tag.");
		}
		classAttributes = new KeyAttributes();
		codeLength += classAttributes.decodeBody(is, false);
		codeLength += berTag.decode(is);
		// [0] is an explicit wrapper: its length is read and the inner value is then decoded with
		// its own tag. If the wrapper is absent, the tag already read is passed on to the [1]
		// check.
		if (berTag.equals(BerTag.CONTEXT_CLASS, BerTag.CONSTRUCTED, 0)) {
			codeLength += length.decode(is);
			subClassAttributes = new CertificateProfile();
			codeLength += subClassAttributes.decodeContent(is, true);
			codeLength += berTag.decode(is);
		}
		// [1] is required in practice: any other tag, or a byte count not equal to totalLength
		// after this element, reaches the exception.
		if (berTag.equals(BerTag.CONTEXT_CLASS, BerTag.CONSTRUCTED, 1)) {
			codeLength += length.decode(is);
			typeAttributes = new KeyedValueSequence();
			codeLength += typeAttributes.decodeSequence(is, true);
			if (codeLength == totalLength) {
				return codeLength;
			}
		}
		throw new IOException("Unexpected end of sequence, length tag: " + lengthVal
				+ ", actual sequence length: " + (codeLength - totalLength + lengthVal));
	}

	public int encodeValue(OutputStream wireOutputStream, boolean withTag) throws IOException {
		if (rawValue != null) {
			for (int i = rawValue.length - 1; i >= 0; i--) {
				wireOutputStream.write(rawValue[i]);
			}

			if (withTag) {
				return sequenceTag.encode(wireOutputStream) + rawValue.length;
			} else {
				return rawValue.length;
			}
		}

		int codeLength = 0;

		// typeAttributes is written first because output is reversed; at this point codeLength
		// counts only its bytes, so the next length is that of the [1] wrapper's contents.
		codeLength += typeAttributes.encodeSequence(wireOutputStream, true);

		codeLength += BerLength.encodeLength(wireOutputStream, codeLength);

		// write tag: CONTEXT_CLASS, CONSTRUCTED, 1
		wireOutputStream.write(0xA1);
		codeLength += 1;

		if (subClassAttributes != null) {
			// sublength is kept separately because codeLength already includes the [1] element,
			// while the [0] wrapper's length must cover only the inner encoding.
			int sublength = subClassAttributes.encodeContent(wireOutputStream, true);
			codeLength += sublength;

			codeLength += BerLength.encodeLength(wireOutputStream, sublength);

			// write tag: CONTEXT_CLASS, CONSTRUCTED, 0
			wireOutputStream.write(0xA0);
			codeLength += 1;
		}

		// classAttributes and commonObjectAttributes are encoded with their tags, matching the
		// decoder, which checks those tags before decoding the bodies. Like typeAttributes, they
		// have no null checks and must be set.
		codeLength += classAttributes.encodeBody(wireOutputStream, true);

		codeLength += commonObjectAttributes.encodeContents(wireOutputStream, true);

		// The outer length spans every element written above, including both wrapper tags and
		// lengths.
		codeLength += BerLength.encodeLength(wireOutputStream, codeLength);

		if (withTag) {
			codeLength += sequenceTag.encode(wireOutputStream);
		}

		return codeLength;
	}

	/**
	 * subClassAttributes is the only field left out when null; the other fields print a
	 * placeholder instead.
	 */
	public void appendTo(StringBuilder sb, int indentLevel) {
		int i;
		sb.append("{").append("\n");
		for (i = 0; i < indentLevel + 1; i++) {
			sb.append("\t");
		}
		if (commonObjectAttributes != null) {
			sb.append("commonObjectAttributes: ");
			commonObjectAttributes.appendTo(sb, indentLevel + 1);
		} else {
			sb.append("commonObjectAttributes: <empty-required-field>");
		}
		sb.append(",\n");
		for (i = 0; i < indentLevel + 1; i++) {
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
			for (i = 0; i < indentLevel + 1; i++) {
				sb.append("\t");
			}
			sb.append("subClassAttributes: ");
			subClassAttributes.appendFields(sb, indentLevel + 1);
		}
		sb.append(",\n");
		for (i = 0; i < indentLevel + 1; i++) {
			sb.append("\t");
		}
		if (typeAttributes != null) {
			sb.append("typeAttributes: ");
			typeAttributes.appendTo(sb, indentLevel + 1);
		} else {
			sb.append("typeAttributes: <empty-required-field>");
		}
		sb.append("\n");
		for (i = 0; i < indentLevel; i++) {
			sb.append("\t");
		}
		sb.append("}");
	}

	public CommonObjectAttributes getCommonObjectAttributes() {
		return commonObjectAttributes;
	}

	public KeyAttributes getClassAttributes() {
		return classAttributes;
	}

	public KeyedValueSequence getTypeAttributes() {
		return typeAttributes;
	}

	@Override
	public int decode(InputStream is) throws IOException {
		return decodeValue(is, true);
	}

	@Override
	public int encode(OutputStream wireOutputStream) throws IOException {
		return encodeValue(wireOutputStream, true);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		appendTo(sb, 0);
		return sb.toString();
	}

}
