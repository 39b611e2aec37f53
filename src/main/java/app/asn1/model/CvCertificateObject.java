/*
 * Reads and writes a BER SEQUENCE whose fields follow the component order: common object
 * attributes, class attributes, an optional [0] NULL, and type attributes inside an explicit [1]
 * wrapper. decodeSequence reads and checks each element's tag itself before handing the contents
 * to that element's decoder, so a wrong or missing element fails at once. encodeSequence adds each
 * inner length and tag after the element's bytes. Both directions depend on the same fixed order,
 * and a non-null encodedBytes replaces field encoding entirely.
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
 * BER SEQUENCE with three mandatory components and one optional [0] NULL; decoding reads them in
 * order, while encoding writes them in reverse into a reversed-output stream.
 */
public class CvCertificateObject implements Serializable, BerType {

	/**
	 * Universal constructed tag 0x10, the SEQUENCE tag. It is checked on decode, and written on
	 * encode only when the tag flag is true.
	 */
	public static final BerTag sequenceTag = new BerTag(BerTag.UNIVERSAL_CLASS,
			BerTag.CONSTRUCTED, 0x10);

	/**
	 * When non-null, encodeSequence replays it instead of the fields; decodeSequence never sets
	 * it.
	 */
	public byte[] encodedBytes = null;
	public CommonObjectAttributes commonObjectAttributes = null;
	public PlainClassAttributes classAttributes = null;
	public BerNull subClassAttributes = null;
	public ValueWithAuthorityRef typeAttributes = null;

	/**
	 * Returns the total bytes consumed, tag and length included. Mandatory elements are read with
	 * their tags already consumed here, so their decoders are called with expectTag false.
	 */
	public int decodeSequence(InputStream is, boolean expectTag)
			throws IOException {

		int codeLength = 0;
		BerTag berTag = new BerTag();
		BerLength length = new BerLength();

		if (expectTag) {
			codeLength += sequenceTag.decodeAndCheck(is);
		}

		codeLength += length.decode(is);
		int sequenceContentsLength = length.val;
		// Full encoded size returned to the caller: header bytes counted so far plus the declared
		// contents length.
		int sequenceLengthVal = codeLength + sequenceContentsLength;

		// from here on only the contents are counted
		codeLength = 0;

		codeLength += berTag.decode(is);
		if (!berTag.equals(CommonObjectAttributes.sequenceTag)) {
			throw new IOException(
					"Tag does not match the mandatory sequence element tag.");
		}
		commonObjectAttributes = new CommonObjectAttributes();
		codeLength += commonObjectAttributes.decodeContents(is, false);
		// This is the tag of the next element, read here so it can be checked before that
		// element's decoder runs.
		codeLength += berTag.decode(is);

		if (!berTag.equals(PlainClassAttributes.sequenceTag)) {
			throw new IOException(
					"Tag does not match the mandatory sequence element tag.");
		}
		classAttributes = new PlainClassAttributes();
		codeLength += classAttributes.decodeBody(is, false);
		codeLength += berTag.decode(is);

		// Context class, primitive, number 0 marks the optional NULL; when it is absent the tag
		// just read belongs to the next element.
		if (berTag.equals(0x80, 0x00, 0)) {
			subClassAttributes = new BerNull();
			// The [0] tag was already consumed, so the NULL is decoded with false and reads no tag
			// of its own.
			codeLength += subClassAttributes.decode(is, false);
			codeLength += berTag.decode(is);
		}

		// The last element must carry a context class, constructed tag number 1; anything else,
		// including no further tag, fails here.
		if (!berTag.equals(0x80, 0x20, 1)) {
			throw new IOException("Unexpected end of sequence, length tag: "
					+ sequenceContentsLength + ", actual sequence length: "
					+ codeLength);
		}
		// This length belongs to the explicit [1] wrapper; it is counted but not checked against
		// the inner value's size.
		codeLength += length.decode(is);
		typeAttributes = new ValueWithAuthorityRef();
		// Unlike the earlier elements, the inner value is decoded with true, so it reads its own
		// tag inside the [1] wrapper.
		codeLength += typeAttributes.decodeContent(is, true);

		// Only the total contents size is verified, so trailing or missing bytes inside the
		// sequence are rejected here.
		if (codeLength != sequenceContentsLength) {
			throw new IOException("Unexpected end of sequence, length tag: "
					+ sequenceContentsLength + ", actual sequence length: "
					+ codeLength);
		}

		// For example, a 2-byte header with 40 bytes of contents returns 42, once the contents
		// count has matched 40.
		return sequenceLengthVal;
	}

	/**
	 * Output is written back to front: every element, then its length, then its tag, so the last
	 * component goes first.
	 */
	public int encodeSequence(OutputStream os, boolean withTag)
			throws IOException {

		// Cached encodings are stored reversed and replayed byte by byte; they hold length and
		// contents but not the outer tag.
		if (encodedBytes != null) {
			for (int i = encodedBytes.length - 1; i >= 0; i--) {
				os.write(encodedBytes[i]);
			}
			if (withTag) {
				return sequenceTag.encode(os) + encodedBytes.length;
			} else {
				return encodedBytes.length;
			}
		}

		// typeAttributes, classAttributes and commonObjectAttributes must be non-null from here
		// on; only subClassAttributes is optional.
		int codeLength = 0;

		// The inner value is written with its own tag, the counterpart of the true used when it is
		// decoded.
		codeLength += typeAttributes.encodeContent(os, true);
		// Length of the explicit [1] wrapper, computed from the bytes written so far, which at
		// this point are only the type attributes.
		codeLength += BerLength.encodeLength(os, codeLength);
		// Explicit tag written after its length because the stream is reversed.
		os.write(0xA1);
		codeLength += 1;

		if (subClassAttributes != null) {
			codeLength += subClassAttributes.encode(os, false);
			// Implicit [0] tag for the NULL, written after its empty contents.
			os.write(0x80);
			codeLength += 1;
		}

		// Both remaining elements are written with their own tags, matching the tags that
		// decodeSequence reads and checks itself.
		codeLength += classAttributes.encodeBody(os, true);

		codeLength += commonObjectAttributes.encodeContents(os, true);

		// Covers all component bytes, including the inner tags and lengths written above.
		codeLength += BerLength.encodeLength(os, codeLength);

		if (withTag) {
			codeLength += sequenceTag.encode(os);
		}

		return codeLength;
	}

	/**
	 * Always prints the three mandatory fields, showing <empty-required-field> for a null one, and
	 * prints subClassAttributes only when it is set.
	 */
	public void appendTo(StringBuilder sb, int indentLevel) {
		sb.append("{");
		sb.append("\n");

		for (int i = 0; i < indentLevel + 1; i++) {
			sb.append("\t");
		}
		if (commonObjectAttributes != null) {
			sb.append("commonObjectAttributes: ");
			commonObjectAttributes.appendTo(sb, indentLevel + 1);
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
		appendTo(sb, 0);
		return sb.toString();
	}

}
