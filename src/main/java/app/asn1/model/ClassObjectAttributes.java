/*
 * Decodes and encodes a BER SEQUENCE of a CommonObjectAttributes sequence, an ApplicationTitle, an
 * optional universal NULL and an explicitly tagged [1] IndirectChoice. decodeContent walks the
 * elements in order. It reads each next tag ahead, so every branch tests the tag already held in
 * berTag, and it requires the summed element sizes to equal the declared length. encodeContent
 * writes the same elements in reverse order, because the stream is filled back to front, and
 * computes each length from the bytes already written. decode and encode call these with the outer
 * SEQUENCE tag included.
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

public class ClassObjectAttributes implements Serializable, BerType {

	/**
	 * Universal, constructed, number 16 is the SEQUENCE tag. It is checked on decode, and on
	 * encode it is written last when berLength is true.
	 */
	public static final BerTag sequenceTag = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 0x10);

	public  byte[] encodedBytes = null;
	public  CommonObjectAttributes  commonObjectAttributes = null;
	public  ApplicationTitle  classAttributes = null;
	public  BerNull  subClassAttributes = null;
	public  IndirectChoice  typeAttributes = null;


	public ClassObjectAttributes() {
	}

	/**
	 * berLength decides whether the outer SEQUENCE tag is read and checked; the length is read
	 * either way. The return value counts every byte consumed, while totalSubCodeLength counts
	 * only the bytes inside the sequence for the final length check.
	 */
	public int decodeContent(InputStream iStream, boolean berLength) throws IOException {

		BerTag berTag = new BerTag();
		int codeLength = 0;
		int subCodeLength;

		if (berLength) {
			codeLength += sequenceTag.decodeAndCheck(iStream);
		}

		BerLength length = new BerLength();
		codeLength += length.decode(iStream);
		int sequenceLength = length.val;

		int totalSubCodeLength = 0;

		codeLength += (subCodeLength = berTag.decode(iStream));
		totalSubCodeLength += subCodeLength;
		if (berTag.equals(CommonObjectAttributes.sequenceTag)) {

			this.commonObjectAttributes  = new CommonObjectAttributes();
			codeLength += (subCodeLength = this.commonObjectAttributes.decodeContents(iStream, false));
			totalSubCodeLength += subCodeLength;

			// Reading the next tag here, and after each later element, keeps berTag one element
			// ahead so the following check needs no extra read.
			codeLength += (subCodeLength = berTag.decode(iStream));
			totalSubCodeLength += subCodeLength;
		}
		else {
			throw new IOException("Tag does not match the mandatory sequence element tag.");
		}

		if (berTag.equals(ApplicationTitle.TAG)) {

			this.classAttributes  = new ApplicationTitle();
			codeLength += (subCodeLength = this.classAttributes.decodeSequence(iStream, false));
			totalSubCodeLength += subCodeLength;

			codeLength += (subCodeLength = berTag.decode(iStream));
			totalSubCodeLength += subCodeLength;
		}
		else {
			throw new IOException("Tag does not match the mandatory sequence element tag.");
		}

		// Here the NULL keeps its universal tag, unlike the implicit [0] NULL used in
		// X968CertificateObject.
		if (berTag.equals(BerNull.tag)) {

			this.subClassAttributes  = new BerNull();
			codeLength += (subCodeLength = this.subClassAttributes.decode(iStream, false));
			totalSubCodeLength += subCodeLength;

			codeLength += (subCodeLength = berTag.decode(iStream));
			totalSubCodeLength += subCodeLength;
		}

		// 128, 32, 1 is context-specific, constructed, number 1, the same byte 0xA1 that
		// encodeContent writes (0x80 + 0x20 + 0x01). The wrapper is explicit, so its own length is
		// read before the inner choice reads its tag itself.
		if (berTag.equals(128,32,1)) {

			codeLength += (subCodeLength = length.decode(iStream));
			totalSubCodeLength += subCodeLength;

			this.typeAttributes  = new IndirectChoice();
			codeLength += (subCodeLength = this.typeAttributes.decodeChoice(iStream, null));
			totalSubCodeLength += subCodeLength;

			// The [1] element must come last. A size mismatch, such as 40 declared against 38
			// read, falls through to the exception, and so does a missing [1] tag.
			if (totalSubCodeLength == sequenceLength) {
				return codeLength;
			}
		}

		throw new IOException("Unexpected end of sequence, length tag: " + sequenceLength + ", actual sequence length: " + totalSubCodeLength);
	}

	public int encodeContent(OutputStream oStream, boolean berLength) throws IOException {

		// Cached bytes replace all fields. With berLength, only the SEQUENCE tag is written in
		// front of them.
		if (encodedBytes != null) {
			for (int i=encodedBytes.length-1; i>=0; i--) {
				oStream.write(encodedBytes[i]);
			}
			if (berLength) {
				return encodedBytes.length + sequenceTag.encode(oStream);
			}
			else {
				return encodedBytes.length;
			}
		}

		int codeLength = 0;

		// Elements go out last to first. typeAttributes, classAttributes and
		// commonObjectAttributes are dereferenced without null checks, so all three must be set
		// before encoding.
		codeLength += this.typeAttributes.encode(oStream);

		// Here codeLength equals only the choice's bytes, which makes this the length of the [1]
		// wrapper's contents. For example, a 12-byte choice gets the one-byte length 0x0C.
		codeLength += BerLength.encodeLength(oStream, codeLength);

		oStream.write(0xA1);
		codeLength += 1;

		if (this.subClassAttributes != null) {
			codeLength += this.subClassAttributes.encode(oStream, true);

		}

		codeLength += this.classAttributes.encodeSequence(oStream, true);

		codeLength += this.commonObjectAttributes.encodeContents(oStream, true);

		// codeLength now covers every element, including the [1] wrapper, which gives the SEQUENCE
		// content length. The outer tag is added afterwards, so it is not counted in that length.
		codeLength += BerLength.encodeLength(oStream, codeLength);

		if (berLength) {
			codeLength += sequenceTag.encode(oStream);
		}

		return codeLength;
	}

	public ApplicationTitle getClassAttributes() {
		return this.classAttributes;

	}

	public void appendTo(StringBuilder sb, int indentLevel) {

		sb.append("{");
		sb.append("\n");
		for (int i=0; i<indentLevel+1; i++) {
			sb.append("\t");
		}

		if (commonObjectAttributes != null) {
			sb.append("commonObjectAttributes: ");
			commonObjectAttributes.appendTo(sb, indentLevel + 1);
		}
		else {
			sb.append("commonObjectAttributes: ").append("<empty-required-field>");
		}
		sb.append(",\n");

		for (int i=0; i<indentLevel+1; i++) {
			sb.append("\t");
		}
		if (classAttributes != null) {
			sb.append("classAttributes: ");
			classAttributes.appendTo(sb, indentLevel + 1);
		}
		else {
			sb.append("classAttributes: ").append("<empty-required-field>");
		}

		// The optional NULL and its separator are left out entirely when absent, whereas missing
		// required fields print a placeholder.
		if (subClassAttributes != null) {
			sb.append(",\n");
			for (int i = 0; i < indentLevel + 1; i++) {
				sb.append("\t");
			}
			sb.append("subClassAttributes: ").append(subClassAttributes);
		}

		sb.append(",\n");
		for (int i=0; i<indentLevel+1; i++) {
			sb.append("\t");
		}

		if (typeAttributes != null) {
			sb.append("typeAttributes: ");
			typeAttributes.appendTo(sb, indentLevel + 1);
		}
		else {
			sb.append("typeAttributes: ").append("<empty-required-field>");
		}

		sb.append("\n");
		for (int i=0; i<indentLevel; i++) {
			sb.append("\t");
		}
		sb.append("}");
	}

	public CommonObjectAttributes getCommonObjectAttributes() {
		return this.commonObjectAttributes;

	}

	public IndirectChoice getTypeAttributes() {
		return this.typeAttributes;
	}


	@Override
	public int decode(InputStream is) throws IOException {
		return decodeContent(is, true);
	}

	@Override
	public int encode(OutputStream os) throws IOException {
		return encodeContent(os, true);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		appendTo(sb, 0);
		return sb.toString();
	}
}
