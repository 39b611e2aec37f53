/*
 * Reads and writes a two-element BER SEQUENCE, an object identifier followed by a NULL, and
 * renders it as indented text. decodeSequence fills keyType and keyAttributes from a stream.
 * encodeSequence writes them back to front into a reverse stream, or replays the cached encoded
 * bytes when those are set. The decode and encode overrides always handle the universal SEQUENCE
 * tag; callers that read or write the tag themselves pass explicit as false.
 */
package app.asn1.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.jasn1.ber.BerLength;
import org.openmuc.jasn1.ber.BerTag;
import org.openmuc.jasn1.ber.types.BerNull;
import org.openmuc.jasn1.ber.types.BerObjectIdentifier;
import org.openmuc.jasn1.ber.types.BerType;

public class GenericSecretKeyAttributes implements Serializable, BerType {

	/**
	 * When non-null, encodeSequence writes these bytes instead of the fields. They must already
	 * hold the length octets, since only the tag can be added in front of them.
	 */
	public byte[] encoded = null;

	public static final BerTag sequenceTag = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 0x10);

	public BerObjectIdentifier keyType = null;
	public BerNull keyAttributes = null;

	/**
	 * Both elements are mandatory: an OBJECT IDENTIFIER followed by a NULL, with nothing allowed
	 * after them.
	 */
	public int decodeSequence(InputStream iStream, boolean explicit) throws IOException {
		int codeLength = 0;
		int subCodeLength = 0;
		BerTag berTag = new BerTag();

		// explicit tag
		if (explicit) {
			// With explicit false the caller must already have consumed the tag, so the stream
			// starts at the length octets.
			subCodeLength += sequenceTag.decodeAndCheck(iStream);
		}

		BerLength length = new BerLength();
		subCodeLength += length.decode(iStream);
		int lengthVal = length.val;

		// Return value is the header size plus declared content length, fixed before the elements
		// are read.
		codeLength += subCodeLength + length.val;
		// From here subCodeLength counts only content bytes, so it can be compared with lengthVal.
		// For example, a 7-byte identifier element plus the 2-byte NULL must sum to a declared 9.
		subCodeLength = 0;

		subCodeLength += berTag.decode(iStream);

		if (berTag.equals(BerObjectIdentifier.tag)) {
			keyType = new BerObjectIdentifier();
			subCodeLength += keyType.decode(iStream, false);
		} else {
			throw new IOException("Tag does not match the mandatory sequence element tag.");
		}

		subCodeLength += berTag.decode(iStream);

		// A missing NULL, or bytes left over after it, both end up in the exception below.
		if (berTag.equals(BerNull.tag)) {
			keyAttributes = new BerNull();
			subCodeLength += keyAttributes.decode(iStream, false);

			// Only exact equality succeeds; trailing content inside the declared length is
			// rejected.
			if (subCodeLength == lengthVal)
				return codeLength;
		}

		throw new IOException("Unexpected end of sequence, length tag: " + lengthVal + ", actual sequence length: " + subCodeLength);

	}

	public int encodeSequence(OutputStream reverseOS, boolean explicit) throws IOException {

		int codeLength = 0;

		if (encoded != null) {
			for (int i = encoded.length - 1; i >= 0; i--) {
				reverseOS.write(encoded[i]);
			}

			if (explicit) {
				// With a one-byte tag and 11 cached bytes this returns 12.
				return sequenceTag.encode(reverseOS) + encoded.length;
			} else {
				return encoded.length;
			}
		}
		// NULL is written before the identifier because the stream is reversed, which puts the
		// identifier first in the final output.
		codeLength += keyAttributes.encode(reverseOS, true);
		codeLength += keyType.encode(reverseOS, true);
		// codeLength here is the combined size of both elements, so this length field covers the
		// whole content.
		codeLength += BerLength.encodeLength(reverseOS, codeLength);

		if (explicit) {
			codeLength += sequenceTag.encode(reverseOS);

		}

		return codeLength;
	}

	/**
	 * Each field goes on its own line, one tab deeper than indentLevel, with a placeholder when it
	 * is null. The closing brace returns to indentLevel.
	 */
	public void appendString(StringBuilder sb, int indentLevel) {
		sb.append("{");
		sb.append("\n");
		for (int i = 0; i < indentLevel + 1; i++) {
			sb.append("\t");
		}
		if (keyType != null) {
			sb.append("keyTye: ").append(keyType);
		} else {
			sb.append("keyTye: <empty-required-field>");
		}
		sb.append(",\n");
		for (int i = 0; i < indentLevel + 1; i++) {
			sb.append("\t");
		}
		if (keyAttributes != null) {
			sb.append("keyAttr: ").append(keyAttributes);
		} else {
			sb.append("keyAttr: <empty-required-field>");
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
