/*
 * Decodes and encodes a SEQUENCE of common attributes, class attributes, an optional primitive [0]
 * NULL and a constructed [1] wrapper around a WtlsCertificateAttributes sequence, and renders it
 * as indented text. decodeSequence checks each tag in turn and throws at the first mandatory
 * element that is missing. It then requires the element bytes to equal the declared length.
 * encodeSequence writes the same elements back to front into a reverse stream, adding each length
 * and tag after its contents, or replays the cached encoded bytes. decode, encode and toString
 * call these worker methods with the outer tag included.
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
 * Sequence of common attributes, class attributes, an optional [0] NULL and an explicitly tagged
 * [1] type attributes element, decoded in that fixed order.
 */
public class WtlsCertificateObject implements Serializable, BerType {

	/**
	 * Cached length-plus-content bytes for the whole sequence. When set, encoding ignores all four
	 * element fields.
	 */
	public byte[] encoded = null;

	public static final BerTag sequenceTag = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 0x10);

	public CommonObjectAttributes commonAttributes = null;
	public PlainClassAttributes classAttributes = null;
	public BerNull subClassAttributes = null;
	public WtlsCertificateAttributes typeAttributes = null;

	/**
	 * explicit says whether the outer UNIVERSAL 16 tag is read here. Callers that have already
	 * consumed that tag pass false.
	 */
	public int decodeSequence(InputStream iStream, boolean explicit) throws IOException {
		int codeLength = 0;
		int subCodeLength = 0;
		BerTag berTag = new BerTag();

		// explicit tag
		if (explicit) {
			codeLength += sequenceTag.decodeAndCheck(iStream);
		}

		BerLength length = new BerLength();
		codeLength += length.decode(iStream);
		// The declared length is copied because the same BerLength object is reused for the [1]
		// wrapper below, which overwrites its val.
		int lengthVal = length.val;

		// Total bytes consumed equals header bytes plus the declared content length, so the return
		// value is known before the elements are read.
		codeLength += length.val;

		// subCodeLength counts only element bytes; the final check compares it with the declared
		// length, so every decoded element byte must be added here.
		subCodeLength += berTag.decode(iStream);

		if (berTag.equals(CommonObjectAttributes.sequenceTag)) {
			commonAttributes = new CommonObjectAttributes();
			// The tag was already read and checked, so the element decodes only its length and
			// body.
			subCodeLength += commonAttributes.decodeContents(iStream, false);
		} else {
			throw new IOException("Tag does not match the mandatory sequence element tag.");
		}

		subCodeLength += berTag.decode(iStream);

		if (berTag.equals(PlainClassAttributes.sequenceTag)) {
			classAttributes = new PlainClassAttributes();
			subCodeLength += classAttributes.decodeBody(iStream, false);
		} else {
			throw new IOException("Tag does not match the mandatory sequence element tag.");
		}

		subCodeLength += berTag.decode(iStream);

		// optional [0] NULL
		if (berTag.equals(BerTag.CONTEXT_CLASS, BerTag.PRIMITIVE, 0)) {
			subClassAttributes = new BerNull();
			// The NULL is decoded without a tag, so only its length is read and there is no
			// content.
			subCodeLength += subClassAttributes.decode(iStream, false);
			// The tag after the optional NULL is read here so the [1] check below sees the next
			// element whether or not [0] was present.
			subCodeLength += berTag.decode(iStream);
		}

		// mandatory [1] explicitly tagged type attributes
		if (berTag.equals(BerTag.CONTEXT_CLASS, BerTag.CONSTRUCTED, 1)) {
			// The [1] wrapper's own length is read and counted but not checked; the inner sequence
			// decode supplies its own length.
			subCodeLength += length.decode(iStream);
			typeAttributes = new WtlsCertificateAttributes();
			// Passing true makes the inner decoder read and check its own SEQUENCE tag inside the
			// wrapper. Its count therefore includes that tag.
			subCodeLength += typeAttributes.decodeSequence(iStream, true);

			// Any mismatch between declared length and bytes read, or a missing [1] tag, falls
			// through to the exception below.
			if (subCodeLength == lengthVal) {
				return codeLength;
			}
		}

		throw new IOException("Unexpected end of sequence, length tag: " + lengthVal + ", actual sequence length: " + subCodeLength);

	}

	public int encodeSequence(OutputStream reverseOS, boolean explicit) throws IOException {

		int codeLength = 0;

		// A cached encoding is written back as is; the fields are ignored, and only the outer tag
		// is added when explicit.
		if (encoded != null) {
			for (int i = encoded.length - 1; i >= 0; i--) {
				reverseOS.write(encoded[i]);
			}

			if (explicit) {
				return sequenceTag.encode(reverseOS) + encoded.length;
			} else {
				return encoded.length;
			}
		}
		// Encoding runs backwards into a reverse stream, so the last element is written first and
		// each length is written after its contents.
		codeLength += typeAttributes.encodeSequence(reverseOS, true);
		// Here codeLength still holds only the type attributes bytes, so this length covers just
		// the [1] wrapper's contents.
		codeLength += BerLength.encodeLength(reverseOS, codeLength);
		// 0xA1 is the context-specific constructed tag [1]; 0x80 below is the primitive [0] tag.
		reverseOS.write(0xA1);
		codeLength++;

		if (subClassAttributes != null) {
			codeLength += subClassAttributes.encode(reverseOS, false);
			reverseOS.write(0x80);
			codeLength++;
		}

		// Class attributes, then common attributes, are written last so that they come out first.
		// These fields and typeAttributes above must be non-null, or encoding fails with a
		// NullPointerException.
		codeLength += classAttributes.encodeBody(reverseOS, true);

		codeLength += commonAttributes.encodeContents(reverseOS, true);

		// This length covers every element written so far, forming the sequence's own length
		// field.
		codeLength += BerLength.encodeLength(reverseOS, codeLength);

		// Example: with 60 element bytes, the one-byte length brings the total to 61, and the
		// outer tag makes it 62.
		if (explicit) {
			codeLength += sequenceTag.encode(reverseOS);
		}

		return codeLength;
	}

	/**
	 * Lists the fields one per line, one tab deeper than indentLevel. The optional NULL appears
	 * only when present, and missing required fields get placeholders.
	 */
	public void appendString(StringBuilder sb, int indentLevel) {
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

	@Override
	public int decode(InputStream iStream) throws IOException {
		return decodeSequence(iStream, true);
	}

	@Override
	public int encode(OutputStream reverseOS) throws IOException {
		return encodeSequence(reverseOS, true);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		appendString(sb, 0);
		return sb.toString();
	}

}
