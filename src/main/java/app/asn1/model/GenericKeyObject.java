/*
 * Converts a key object SEQUENCE between BER bytes and fields: common object attributes, key
 * attributes, optional private-key attributes under explicit [0], and GenericKeyAttributes under
 * explicit [1]. decodeContent consumes the elements in that order and checks their byte total
 * against the declared length. encodeContent writes them last to first, placing each wrapper's
 * length and tag byte after the content it covers. A non-null encoded array replaces field
 * encoding entirely, and appendTo prints an indented view that shows the optional field only when
 * set.
 */
package app.asn1.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.jasn1.ber.BerLength;
import org.openmuc.jasn1.ber.BerTag;
import org.openmuc.jasn1.ber.types.BerType;

/**
 * SEQUENCE of two mandatory untagged parts, an optional explicit [0] and an explicit [1]. Decoding
 * accepts [1] only as the final element.
 */
public class GenericKeyObject implements Serializable, BerType {

	/**
	 * Cached encoding without the outer SEQUENCE tag. encodeContent writes it reversed and adds
	 * the tag only when withTag is true.
	 */
	public byte[] encoded = null;
	public CommonObjectAttributes commonObjectAttributes = null;
	public KeyAttributes classAttributes = null;
	public CommonPrivateKeyAttributes subClassAttributes = null;
	public GenericKeyAttributes typeAttributes = null;

	/**
	 * Universal, constructed, number 16: the SEQUENCE tag.
	 */
	public static final BerTag sequenceTag = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 16);

	public GenericKeyObject() {
	}

	public int decodeContent(InputStream is, boolean withTag)
				throws IOException {
		int codeLength = 0;
		BerTag berTag = new BerTag();

		if (withTag) {
			// withTag true means the SEQUENCE tag must still be read and checked here.
			codeLength += sequenceTag.decodeAndCheck(is);
		}

		BerLength berLength = new BerLength();
		codeLength += berLength.decode(is);
		int totalLength = berLength.val;
		// Return value includes the whole declared content, so only the element counter below is
		// compared to totalLength.
		codeLength += totalLength;

		int codeLength_sequence_commonObjectAttributes = 0;
		codeLength_sequence_commonObjectAttributes += berTag.decode(is);

		// A wrong first tag throws before commonObjectAttributes is replaced.
		if (!berTag.equals(CommonObjectAttributes.sequenceTag)) {
			throw new IOException("Tag does not match the mandatory sequence element tag.");
		}

		commonObjectAttributes = new CommonObjectAttributes();
		// false because the tag was just consumed into berTag.
		codeLength_sequence_commonObjectAttributes += commonObjectAttributes.decodeContents(is, false);

		codeLength_sequence_commonObjectAttributes += berTag.decode(is);

		if (!berTag.equals(KeyAttributes.TAG)) {
			throw new IOException("Tag does not match the mandatory sequence element tag.");
		}

		classAttributes = new KeyAttributes();
		codeLength_sequence_commonObjectAttributes += classAttributes.decodeBody(is, false);

		codeLength_sequence_commonObjectAttributes += berTag.decode(is);

		if (berTag.equals(BerTag.CONTEXT_CLASS, BerTag.CONSTRUCTED, 0)) {

			// With an explicit tag, the length of the [0] wrapper is read and then discarded; the
			// inner value is decoded together with its own tag.
			codeLength_sequence_commonObjectAttributes += berLength.decode(is);

			subClassAttributes = new CommonPrivateKeyAttributes();
			// true makes the inner value read its own tag, since only the [0] tag and its length
			// have been consumed.
			codeLength_sequence_commonObjectAttributes += subClassAttributes.decodeValue(is, true);

			codeLength_sequence_commonObjectAttributes += berTag.decode(is);
		}

		// If [0] was present, this is the tag read after it. A missing [1] ends up at the
		// exception below.
		if (berTag.equals(BerTag.CONTEXT_CLASS, BerTag.CONSTRUCTED, 1)) {

			codeLength_sequence_commonObjectAttributes += berLength.decode(is);

			typeAttributes = new GenericKeyAttributes();
			// true, because the [1] wrapper holds a complete SEQUENCE with its own tag, which
			// GenericKeyAttributes reads and checks.
			codeLength_sequence_commonObjectAttributes += typeAttributes.decodeSequence(is, true);

			if (codeLength_sequence_commonObjectAttributes == totalLength) {
				return codeLength;
			}
		}

		// Reached on a length mismatch, on a missing [1], or when [1] is not the element after the
		// optional [0].
		throw new IOException("Unexpected end of sequence, length tag: " + totalLength
					+ ", actual sequence length: " + codeLength_sequence_commonObjectAttributes);
	}

	public int encodeContent(OutputStream reverseOS, boolean withTag)
				throws IOException {

		if (encoded != null) {
			for (int i = encoded.length - 1; i >= 0; i--) {
				reverseOS.write(encoded[i]);
			}
			if (withTag) {
				return sequenceTag.encode(reverseOS) + encoded.length;
			}
			return encoded.length;
		}
		int codeLength = 0;

		// typeAttributes is written unconditionally, so it must be set before encoding, or this
		// call fails.
		codeLength += typeAttributes.encodeSequence(reverseOS, true);

		// Wraps only typeAttributes, because codeLength still holds just that value at this point.
		codeLength += BerLength.encodeLength(reverseOS, codeLength);

		// write tag: CONTEXT_CLASS, CONSTRUCTED, 1
		reverseOS.write(0xA1);
		codeLength += 1;

		if (subClassAttributes != null) {

			int codeLength_explicittag = 0;
			// true writes the inner tag that decodeContent expects inside [0].
			codeLength_explicittag += subClassAttributes.encodeValue(reverseOS, true);

			// The [0] wrapper's length covers only the inner encoding, which is why it uses its
			// own counter.
			codeLength_explicittag += BerLength.encodeLength(reverseOS, codeLength_explicittag);

			// Example: 50 inner bytes plus a one-byte length give 51 here, and the 0xA0 byte below
			// brings the whole [0] part to 52.
			codeLength += codeLength_explicittag;

			// write tag: CONTEXT_CLASS, CONSTRUCTED, 0
			reverseOS.write(0xA0);
			codeLength += 1;
		}

		// true makes both mandatory elements write their own tags, which decodeContent reads
		// before calling their decoders with false.
		codeLength += classAttributes.encodeBody(reverseOS, true);

		codeLength += commonObjectAttributes.encodeContents(reverseOS, true);

		// Covers everything written so far, so the SEQUENCE length equals the sum of all element
		// parts, including the [1] and [0] wrappers.
		codeLength += BerLength.encodeLength(reverseOS, codeLength);

		if (withTag) {
			codeLength += sequenceTag.encode(reverseOS);
		}

		return codeLength;
	}

	@Override
	public int decode(InputStream is) throws IOException {
		int codeLength = 0;
		codeLength += decodeContent(is, true);
		return codeLength;
	}

	@Override
	public int encode(OutputStream reverseOS) throws IOException {
		return encodeContent(reverseOS, true);
	}

	/**
	 * Prints the fields in encoding order. A null required field shows a placeholder, and the
	 * optional field adds a line only when set.
	 */
	public void appendTo(StringBuilder sb, int depth) {
		sb.append("{");

		sb.append("\n");

		for (int i = 0; i < depth + 1; i++) {
			sb.append("\t");
		}

		if (commonObjectAttributes != null) {
			sb.append("commonObjectAttributes: ");
			commonObjectAttributes.appendTo(sb, depth + 1);
		}
		else {
			sb.append("commonObjectAttributes: ").append("<empty-required-field>");
		}

		sb.append(",\n");

		for (int i = 0; i < depth + 1; i++) {
			sb.append("\t");
		}

		if (classAttributes != null) {
			sb.append("classAttributes: ");
			classAttributes.appendTo(sb, depth + 1);
		}
		else {
			sb.append("classAttributes: ").append("<empty-required-field>");
		}

		if (subClassAttributes != null) {
			sb.append(",\n");

			for (int i = 0; i < depth + 1; i++) {
				sb.append("\t");
			}

			sb.append("subClassAttributes: ");
			subClassAttributes.appendTo(sb, depth + 1);
		}

		sb.append(",\n");

		for (int i = 0; i < depth + 1; i++) {
			sb.append("\t");
		}

		if (typeAttributes != null) {
			sb.append("typeAttributes: ");
			typeAttributes.appendTo(sb, depth + 1);
		}
		else {
			sb.append("typeAttributes: ").append("<empty-required-field>");
		}

		sb.append("\n");

		for (int i = 0; i < depth; i++) {
			sb.append("\t");
		}

		sb.append("}");
	}

	public String toString() {
		StringBuilder sb = new StringBuilder();
		appendTo(sb, 0);
		return sb.toString();
	}
}
