/*
 * Decodes and encodes a BER SEQUENCE of object attributes, an application title, an optional NULL
 * and an explicit [1] CHOICE, and prints it as indented text. decodeValue reads each element tag
 * in turn, hands the content to that element's decoder, and sums content bytes in arrayLength to
 * compare with the declared length. encodeValue writes the elements last to first into a reverse
 * stream and adds the [1] length and tag itself, unless encodedBytes is set. decode and encode
 * always use the universal SEQUENCE tag held in tag.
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
 * SEQUENCE of required commonObjectAttributes and classAttributes, an optional NULL, then a
 * required typeAttributes CHOICE wrapped in explicit [1].
 */
public class Iso7816DataObject
	implements Serializable, BerType {

	/**
	 * Cached content that encodeValue replays in place of the fields. It must include its length
	 * octets, as only the tag can be prepended.
	 */
	public byte[] encodedBytes = null;

	public CommonObjectAttributes commonObjectAttributes = null;
	public ApplicationTitle classAttributes = null;
	public BerNull subClassAttributes = null;
	// choice
	public ObjectClassRef typeAttributes = null;

    public Iso7816DataObject() {
	}

	public int decodeValue(InputStream is, boolean explicit) throws IOException {
		BerTag berTag = new BerTag();
		int totalSubReadLength = 0;
		int subReadLength = 0;

		if (explicit) {
			// With explicit false the caller has already read the tag.
			subReadLength = tag.decodeAndCheck(is);
			totalSubReadLength += subReadLength;
		}

		BerLength length = new BerLength();
		subReadLength = length.decode(is);
		totalSubReadLength += subReadLength;

		int sequenceLength = length.val;
		// codeLength is the value returned on success: the header bytes plus the declared content.
		// For example, a 1-byte tag, a 1-byte length and 40 content bytes give 42.
		int codeLength = totalSubReadLength + sequenceLength;

		// arrayLength counts only content bytes, including every element tag read below, so it can
		// be compared with sequenceLength.
		int arrayLength = 0;

		subReadLength = berTag.decode(is);
		arrayLength += subReadLength;

		// The first two elements are mandatory; a mismatched tag fails at once instead of being
		// skipped.
		if (berTag.equals(CommonObjectAttributes.sequenceTag)) {
			commonObjectAttributes = new CommonObjectAttributes();
			subReadLength = commonObjectAttributes.decodeContents(is, false);
			arrayLength += subReadLength;
		} else {
			throw new IOException("Tag does not match the mandatory sequence element tag.");
		}

		subReadLength = berTag.decode(is);
		arrayLength += subReadLength;

		if (berTag.equals(ApplicationTitle.TAG)) {
			classAttributes = new ApplicationTitle();
			// Called with false because the tag was read into berTag just above.
			subReadLength = classAttributes.decodeSequence(is, false);
			arrayLength += subReadLength;
		} else {
			throw new IOException("Tag does not match the mandatory sequence element tag.");
		}

		subReadLength = berTag.decode(is);
		arrayLength += subReadLength;

		// The NULL is optional; if absent, the tag already read is tested against [1].
		if (berTag.equals(BerNull.tag)) {
			subClassAttributes = new BerNull();
			subReadLength = subClassAttributes.decode(is, false);
			arrayLength += subReadLength;

			subReadLength = berTag.decode(is);
			arrayLength += subReadLength;
		}

		if (berTag.equals(BerTag.CONTEXT_CLASS, BerTag.CONSTRUCTED, 1)) {
			typeAttributes = new ObjectClassRef();
			// The explicit [1] wrapper has its own length octets, which are read and counted but
			// not checked against the inner CHOICE size.
			subReadLength = length.decode(is);
			arrayLength += subReadLength;

			subReadLength = typeAttributes.decodeChoice(is, null);
			arrayLength += subReadLength;

			// Any bytes left after typeAttributes make the sequence fail.
			if (arrayLength == sequenceLength) {
				return codeLength;
			}
		}

		// Reached both when [1] is missing and when the byte counts differ; both report the same
		// length message.
		throw new IOException("Unexpected end of sequence, length tag: " + sequenceLength + ", actual sequence length: " + arrayLength);
		
	}

	public int encodeValue(OutputStream reverseOS, boolean explicit) throws IOException {
		if (encodedBytes != null) {
			for (int i = encodedBytes.length - 1; i >= 0; i--) {
				reverseOS.write(encodedBytes[i]);
			}

			if (explicit) {
				return tag.encode(reverseOS) + encodedBytes.length;
			}
			return encodedBytes.length;
		} else {
			int codeLength = 0;

			// typeAttributes must be non-null; its encoding is wrapped as explicit [1] by adding a
			// length and the 0xA1 byte (context class, constructed, tag 1).
			codeLength += typeAttributes.encode(reverseOS);
			// This length covers only typeAttributes so far, which is exactly what the [1] wrapper
			// needs.
			codeLength += BerLength.encodeLength(reverseOS, codeLength);
			reverseOS.write(0xA1);
			codeLength += 1;

			if (subClassAttributes != null) {
				// The optional NULL is written with its own universal tag, which is the tag
				// decodeValue tests for it.
				codeLength += subClassAttributes.encode(reverseOS, true);
			}
			
			// classAttributes and commonObjectAttributes must be set. Both are written with their
			// tags, so decodeValue can match them.
			codeLength += classAttributes.encodeSequence(reverseOS, true);
			codeLength += commonObjectAttributes.encodeContents(reverseOS, true);
			// Outer length covers all elements including the [1] wrapper.
			codeLength += BerLength.encodeLength(reverseOS, codeLength);

			if (explicit) {
				// Without explicit the count leaves out the tag, as decodeValue(false) expects the
				// caller to read it.
				codeLength += tag.encode(reverseOS);
			}

			return codeLength;
		}
	}

	/**
	 * The optional subClassAttributes adds its line and separator only when set. Null required
	 * fields show a placeholder, and nested values are indented one tab deeper.
	 */
	public void appendTo(StringBuilder buf, int level) {
		buf.append("{");
		
		buf.append("\n");
		for (int i = 0; i < level + 1; i++) {
			buf.append("\t");
		}
		
		if (commonObjectAttributes != null) {
			buf.append("commonObjectAttributes: ");
			commonObjectAttributes.appendTo(buf, level + 1);
		} else {
			buf.append("commonObjectAttributes: <empty-required-field>");
		}

		buf.append(",\n");
		for (int i = 0; i < level + 1; i++) {
			buf.append("\t");
		}

		if (classAttributes != null) {
			buf.append("classAttributes: ");
			classAttributes.appendTo(buf, level + 1);
		} else {
			buf.append("classAttributes: <empty-required-field>");
		}

		if (subClassAttributes != null) {
			buf.append(",\n");
			for (int i = 0; i < level + 1; i++) {
				buf.append("\t");
			}

			buf.append("subClassAttributes: ").append(subClassAttributes);
		}

		buf.append(",\n");
		for (int i = 0; i < level + 1; i++) {
			buf.append("\t");
		}

		if (typeAttributes != null) {
			buf.append("typeAttributes: ");
			typeAttributes.appendTo(buf, level + 1);
		} else {
			buf.append("typeAttributes: <empty-required-field>");
		}

		buf.append("\n");
		for (int i = 0; i < level; i++) {
			buf.append("\t");
		}
		
		buf.append("}");
	}

	@Override
    public int decode(InputStream is) throws IOException {
		return decodeValue(is, true);
	}

	@Override
    public int encode(OutputStream os) throws IOException {
		return encodeValue(os, true);
	}

	@Override
    public String toString() {
		StringBuilder buf = new StringBuilder();
		appendTo(buf, 0);
		return buf.toString();
	}

	public static final BerTag tag = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 16);
}
