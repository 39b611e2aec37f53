/*
 * Decodes and encodes a SEQUENCE of common attributes, class attributes, an optional implicit [0]
 * NULL and a constructed [1] wrapper holding X509CertificateAttributes, and builds an indented
 * text view. decodeValue reads the elements in fixed order, passing false to each element whose
 * tag was already read so it reads only length and content. It fails unless the bytes consumed
 * equal the declared length. encodeWithTag writes the elements back to front into a reverse
 * stream, placing lengths and tags after contents, or replays the cached encoded bytes. decode and
 * encode always include the outer SEQUENCE tag.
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
 * SEQUENCE of commonObjectAttributes and classAttributes, both required, an optional [0] NULL, and
 * a required explicit [1] typeAttributes.
 */
public class X509CertificateObject implements Serializable, BerType
{
	public static final BerTag sequenceTag = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED,
			16);

	/**
	 * Cached length-plus-content bytes. When set, encodeWithTag ignores every element field.
	 */
	public byte[] encoded = null;

	public CommonObjectAttributes commonObjectAttributes = null;
	public PlainClassAttributes classAttributes = null;
	public BerNull subClassAttributes = null;
	public X509CertificateAttributes typeAttributes = null;

	@Override
	public int decode(InputStream is) throws IOException
	{
		return decodeValue(is, true);
	}

	public int decodeValue(InputStream is, boolean withTag) throws IOException
	{
		int codeLength = 0;
		if (withTag) {
			codeLength += sequenceTag.decodeAndCheck(is);
		}

		BerLength length = new BerLength();
		codeLength += length.decode(is);
		// The content length is added to codeLength only on success, so the result is header bytes
		// plus decoded content. For a one-byte tag, a one-byte length and 64 content bytes it is
		// 66.
		int sequenceLengthDecoded = 0;
		// Kept apart from length.val because the same BerLength is reused below for the [1]
		// wrapper.
		int sequenceLengthIs = length.val;

		BerTag berTag = new BerTag();

		sequenceLengthDecoded += berTag.decode(is);
		// Both leading elements must appear in order. Any other tag fails at once instead of being
		// treated as optional.
		if (!berTag.equals(CommonObjectAttributes.sequenceTag)) {
			throw new IOException("Tag does not match the mandatory sequence element tag.");
		}
		this.commonObjectAttributes = new CommonObjectAttributes();
		sequenceLengthDecoded += this.commonObjectAttributes.decodeContents(is, false);

		sequenceLengthDecoded += berTag.decode(is);

		if (!berTag.equals(PlainClassAttributes.sequenceTag)) {
			throw new IOException("Tag does not match the mandatory sequence element tag.");
		}
		this.classAttributes = new PlainClassAttributes();
		sequenceLengthDecoded += this.classAttributes.decodeBody(is, false);

		sequenceLengthDecoded += berTag.decode(is);
		if (berTag.equals(128, BerTag.PRIMITIVE, 0)) { // [0]
			this.subClassAttributes = new BerNull();
			sequenceLengthDecoded += this.subClassAttributes.decode(is, false);
			// After the optional NULL the next tag is read, so the [1] check below always sees a
			// fresh tag.
			sequenceLengthDecoded += berTag.decode(is);
		}

		if (berTag.equals(128, BerTag.CONSTRUCTED, 1)) { // [1]
			// length of the explicit [1] wrapper
			sequenceLengthDecoded += length.decode(is);

			this.typeAttributes = new X509CertificateAttributes();
			// The inner call reads and checks its own SEQUENCE tag and returns header plus
			// content, so the whole [1] content is counted.
			sequenceLengthDecoded += this.typeAttributes.decodeValue(is, true);
			// Decoding succeeds only if [1] is present and ends exactly at the declared length.
			// Any trailing bytes cause an error.
			if (sequenceLengthDecoded == sequenceLengthIs) {
				// sequence ended
				codeLength += sequenceLengthDecoded;
				return codeLength;
			}
		}

		throw new IOException("Unexpected end of sequence, length tag: " + sequenceLengthIs
				+ ", actual sequence length: " + sequenceLengthDecoded);
	}

	@Override
	public int encode(OutputStream os) throws IOException
	{
		return encodeWithTag(os, true);
	}

	public int encodeWithTag(OutputStream os, boolean withTag) throws IOException
	{
		if (encoded != null) {
			for (int i = encoded.length - 1; i >= 0; i--) {
				os.write(encoded[i]);
			}
			if (withTag) {
				return sequenceTag.encode(os) + encoded.length;
			}
			return encoded.length;
		}

		int codeLength = 0;
		// encodedLength holds the size of one piece at a time, while codeLength accumulates
		// everything.
		int encodedLength = 0;

		// Reverse order: [1] content is written first and the common attributes last, so they
		// appear in the correct forward order. typeAttributes, classAttributes and
		// commonObjectAttributes must be non-null.
		encodedLength += this.typeAttributes.encodeWithTag(os, true);
		codeLength += encodedLength;

		// The explicit wrapper length covers only typeAttributes, so encodedLength is kept
		// separate from codeLength.
		codeLength += BerLength.encodeLength(os, encodedLength);

		// 0xA1 matches the 128, CONSTRUCTED, 1 tag that decodeValue checks.
		os.write(0xA1); // [1]
		codeLength += 1;

		encodedLength = 0;
		if (this.subClassAttributes != null) {
			encodedLength += this.subClassAttributes.encode(os, false);
			codeLength += encodedLength;
			// Context [0] primitive, implicit NULL, so its content is empty and only a zero length
			// precedes this tag.
			os.write(0x80); // [0]
			codeLength += 1;
		}

		// Class attributes are written before common attributes so that, read forward, common
		// attributes come first, as decodeValue requires.
		encodedLength = classAttributes.encodeBody(os, true);
		codeLength += encodedLength;

		// commonObjectAttributes
		encodedLength = commonObjectAttributes.encodeContents(os, true);
		codeLength += encodedLength;

		// code sequence length
		codeLength += BerLength.encodeLength(os, codeLength);

		if (withTag) {
			// write tag: UNIVERSAL, CONSTRUCTED, 16
			codeLength += sequenceTag.encode(os);
		}

		return codeLength;
	}

	/**
	 * Returns the field itself. It is null until decodeValue runs or a caller sets it.
	 */
	public CommonObjectAttributes getCommonObjectAttributes()
	{
		return commonObjectAttributes;
	}

	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		appendTo(sb, 0);
		return sb.toString();
	}

	/**
	 * Uses one tab per indent level. The optional NULL appears only when set, and missing required
	 * fields print a placeholder rather than failing.
	 */
	public void appendTo(StringBuilder sb, int indentLevel)
	{
		sb.append("{").append("\n");
		for (int j = 0; j < 1 + indentLevel; j++) {
			sb.append("	");
		}
		if (commonObjectAttributes != null) {
			sb.append("commonObjectAttributes: ");
			commonObjectAttributes.appendTo(sb, indentLevel + 1);
		}
		else {
			sb.append("commonObjectAttributes: <empty-required-field>");
		}
		sb.append(",").append("\n");
		for (int j = 0; j < 1 + indentLevel; j++) {
			sb.append("	");
		}

		if (classAttributes != null) {
			sb.append("classAttributes: ");
			classAttributes.appendTo(sb, indentLevel + 1);
		}
		else {
			sb.append("classAttributes: <empty-required-field>");
		}

		if (subClassAttributes != null) {
			sb.append(",").append("\n");
			for (int j = 0; j < 1 + indentLevel; j++) {
				sb.append("	");
			}
			sb.append("subClassAttributes: ").append(subClassAttributes);
		}

		sb.append(",").append("\n");
		for (int j = 0; j < 1 + indentLevel; j++) {
			sb.append("	");
		}

		if (typeAttributes != null) {
			sb.append("typeAttributes: ");
			typeAttributes.appendTo(sb, indentLevel + 1);
		}
		else {
			sb.append("typeAttributes: <empty-required-field>");
		}
		sb.append("\n");
		for (int j = 0; j < indentLevel; j++) {
			sb.append("	");
		}
		sb.append("}");
	}
}
