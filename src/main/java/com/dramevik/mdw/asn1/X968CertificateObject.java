/*
 * Decodes and encodes one BER SEQUENCE of four components: an AccessControlObject, a
 * CertificateEntry, an optional context [0] NULL, and a ValueOnlyWrapper inside an explicit
 * context [1] wrapper. decodeSequence reads the components front to back and checks that the bytes
 * it consumed match the declared content length. encodeSequence writes them last to first, because
 * the stream it is given is filled in reverse. decode and encode are the BerType entry points and
 * always include the universal SEQUENCE tag; appendTo and toString render the fields as indented
 * text.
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
 * Same layout as X509AttributeCertificateObject, except that typeAttributes is a ValueOnlyWrapper.
 */
public final class X968CertificateObject implements Serializable, BerType {

	/**
	 * Universal class, constructed, number 16: the SEQUENCE tag, checked when decoding and written
	 * when encoding with the tag.
	 */
	private static final BerTag sequenceTag = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 16);

	private byte[] encoded = null;

	private AccessControlObject commonObjectAttributes = null;
	private CertificateEntry classAttributes = null;
	private BerNull subClassAttributes = null;
	private ValueOnlyWrapper typeAttributes = null;

	/**
	 * When berDecodeLength is true the outer SEQUENCE tag is read and checked first; when false,
	 * the caller must already have consumed it. The return value counts every byte read, including
	 * the tag when it was read.
	 */
	public int decodeSequence(InputStream is, boolean berDecodeLength) throws IOException {
		int codeLength = 0;
		int subCodeLength = 0;
		BerTag berTag = new BerTag();


		if(berDecodeLength) {
			codeLength += sequenceTag.decodeAndCheck(is);
		}

		BerLength length = new BerLength();
		codeLength += length.decode(is);
		int totalLength = length.val;
		// sequenceLength is the header plus the declared content length. subCodeLength counts the
		// content bytes actually consumed and must reach totalLength exactly.
		int sequenceLength = codeLength + totalLength;


		subCodeLength += berTag.decode(is);
		if(berTag.equals(AccessControlObject.tag)) {
			commonObjectAttributes = new AccessControlObject();
			// The tag has already been read, so the component decodes without it.
			subCodeLength += commonObjectAttributes.decodeSequence(is, false);
		}
		else {
			throw new IOException("Tag does not match the mandatory sequence element tag.");
		}

		subCodeLength += berTag.decode(is);
		if(berTag.equals(CertificateEntry.sequenceTag)) {
			classAttributes = new CertificateEntry();
			subCodeLength += classAttributes.decodeContent(is, false);
		}
		else {
			throw new IOException("Tag does not match the mandatory sequence element tag.");
		}

		subCodeLength += berTag.decode(is);
		if(berTag.equals(BerTag.CONTEXT_CLASS, BerTag.PRIMITIVE, 0)) {
			subClassAttributes = new BerNull();
			subCodeLength += subClassAttributes.decode(is, false);

			subCodeLength += berTag.decode(is);
		}

		// The optional NULL branch has already read the next tag, so this check covers the case
		// with or without [0].
		if(berTag.equals(BerTag.CONTEXT_CLASS, BerTag.CONSTRUCTED, 1)) {
			// The outer length was already copied into totalLength, so reusing length for the [1]
			// wrapper's own length does not disturb the final check.
			subCodeLength += length.decode(is);
			typeAttributes = new ValueOnlyWrapper();
			subCodeLength += typeAttributes.decodeBody(is, true);

			// A length mismatch, or a tag other than [1] after the earlier components, falls
			// through to the exception below.
			if(subCodeLength == totalLength) {
				return sequenceLength;
			}
		}

		throw new IOException(
			"Unexpected end of sequence, length tag: "
			+ totalLength
			+ ", actual sequence length: "
			+ subCodeLength
		);

	}

	/**
	 * typeAttributes, classAttributes and commonObjectAttributes are dereferenced unconditionally,
	 * so all three must be set before encoding; withTag adds the SEQUENCE tag in front.
	 */
	public int encodeSequence(OutputStream reverseOS, boolean withTag) throws IOException {

		int codeLength = 0;

		// Because typeAttributes is written first, codeLength holds only its encoding here, so the
		// [1] length covers just that. A 10-byte body gets one length byte and the 0xA1 tag, 12
		// bytes in all.
		codeLength += typeAttributes.encodeBody(reverseOS, true);
		codeLength += BerLength.encodeLength(reverseOS, codeLength);
		// 0xA1 is context class, constructed, number 1, wrapping typeAttributes explicitly.
		reverseOS.write(0xA1);
		codeLength += 1;

		if(subClassAttributes != null) {
			codeLength += subClassAttributes.encode(reverseOS, false);
			// 0x80 is context class, primitive, number 0, the tag of the optional NULL.
			reverseOS.write(0x80);
			codeLength += 1;
		}

		codeLength += classAttributes.encodeContent(reverseOS, true);

		codeLength += commonObjectAttributes.encodeSequence(reverseOS, true);

		// codeLength now totals every component encoding, which is exactly the outer content
		// length.
		codeLength += BerLength.encodeLength(reverseOS, codeLength);

		if(withTag) {
			codeLength += sequenceTag.encode(reverseOS);
		}
		return codeLength;
	}

	public void appendTo(StringBuilder sb, int deep) {

		int i;

		sb.append("{");
		sb.append("\n");
		for(i = 0; i < deep + 1; i++) {
			sb.append("\t");
		}

		if(commonObjectAttributes != null) {
			sb.append("commonObjectAttributes: ");
			commonObjectAttributes.appendTo(sb, deep + 1);
		}
		else {
			sb.append("commonObjectAttributes: <empty-required-field>");
		}

		sb.append(",\n");
		for(i = 0; i < deep + 1; i++) {
			sb.append("\t");
		}

		if(classAttributes != null) {
			sb.append("classAttributes: ");
			classAttributes.appendTo(sb, deep + 1);
		}
		else {
			sb.append("classAttributes: <empty-required-field>");
		}
		if(subClassAttributes != null) {
			sb.append(",\n");
			for(i = 0; i < deep + 1; i++) {
				sb.append("\t");
			}

			sb.append("subClassAttributes: ").append(subClassAttributes);
		}

		sb.append(",\n");
		for(i = 0; i < deep + 1; i++) {
			sb.append("\t");
		}

		if(typeAttributes != null) {
			sb.append("typeAttributes: ");
			typeAttributes.appendTo(sb, deep + 1);
		}
		else {
			sb.append("typeAttributes: <empty-required-field>");
		}

		sb.append("\n");
		for(i = 0; i < deep; i++) {
			sb.append("\t");
		}
		sb.append("}");
	}

	@Override
	public int decode(InputStream is) throws IOException {
		return decodeSequence(is, true);
	}

	@Override
	public int encode(OutputStream reverseOS) throws IOException {
		return encodeSequence(reverseOS, true);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		appendTo(sb, 0);
		return sb.toString();
	}

}
