/*
 * Maps one BER SEQUENCE holding a required PathEntry and an optional KeyParamsChoice to public
 * fields, and back again. decodeSequence reads the stream front to back and checks that the
 * consumed content bytes match the declared length. encodeSequence writes back to front: last
 * field first, then the length, then the tag. The reversed stream restores the normal order. A
 * non-null encodedBytes takes precedence over the fields when encoding, and appendTo renders the
 * fields for toString.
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
 * SEQUENCE of a mandatory PathEntry and an optional trailing KeyParamsChoice.
 */
public class PrivateKeaKeyAttributes implements Serializable, BerType {

	/**
	 * Universal constructed tag 16 is the BER SEQUENCE tag. It is read or written only when the
	 * expectTag or withTag flag is true.
	 */
	public static final BerTag sequenceTag = new BerTag(BerTag.UNIVERSAL_CLASS,
			BerTag.CONSTRUCTED, 0x10);

	/**
	 * Holds length and contents but no tag, since encodeSequence adds the tag separately when
	 * withTag is true. When set, it replaces encoding of value and keyInfo.
	 */
	public byte[] encodedBytes = null;
	public PathEntry value = null;
	public KeyParamsChoice keyInfo = null;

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
		// Covers the tag (if read), the length octets and the declared contents. For example, a
		// 1-byte tag, a 1-byte length and 20 content bytes return 22.
		int sequenceLengthVal = codeLength + sequenceContentsLength;

		// from here on only the contents are counted
		codeLength = 0;

		codeLength += berTag.decode(is);
		if (!berTag.equals(PathEntry.sequenceTag)) {
			throw new IOException(
					"Tag does not match the mandatory sequence element tag.");
		}
		value = new PathEntry();
		// False because the PathEntry SEQUENCE tag was already consumed at the decode above.
		codeLength += value.decodeValue(is, false);

		// Contents exhausted right after the value means the optional keyInfo is absent; checking
		// here avoids reading past the sequence.
		if (codeLength == sequenceContentsLength) {
			return sequenceLengthVal;
		}

		// Reuses the same BerTag, overwriting the PathEntry tag it held.
		codeLength += berTag.decode(is);
		keyInfo = new KeyParamsChoice();
		// The tag is already consumed, so it is handed to the choice decoder instead of being read
		// again.
		codeLength += keyInfo.decodeChoice(is, berTag);

		// Catches both a choice that read too little and a trailing element beyond keyInfo.
		if (codeLength != sequenceContentsLength) {
			throw new IOException("Unexpected end of sequence, length tag: "
					+ sequenceContentsLength + ", actual sequence length: "
					+ codeLength);
		}

		return sequenceLengthVal;
	}

	public int encodeSequence(OutputStream os, boolean withTag)
			throws IOException {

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

		int codeLength = 0;

		// Optional element written first because output is reversed; it ends up last in the byte
		// order.
		if (keyInfo != null) {
			codeLength += keyInfo.encode(os);
		}
		// value must be set here; a null value fails.
		codeLength += value.encodeValue(os, true);

		// The length counts both element encodings, including their own tags and lengths, because
		// it is written after them in the reversed stream.
		codeLength += BerLength.encodeLength(os, codeLength);

		if (withTag) {
			codeLength += sequenceTag.encode(os);
		}

		return codeLength;
	}

	/**
	 * A null value prints a placeholder, while a null keyInfo is left out entirely along with its
	 * separator.
	 */
	public void appendTo(StringBuilder sb, int indentLevel) {
		sb.append("{");
		sb.append("\n");

		for (int i = 0; i < indentLevel + 1; i++) {
			sb.append("\t");
		}
		if (value != null) {
			sb.append("value: ");
			value.appendFields(sb, indentLevel + 1);
		} else {
			sb.append("value: <empty-required-field>");
		}

		if (keyInfo != null) {
			sb.append(",\n");
			for (int i = 0; i < indentLevel + 1; i++) {
				sb.append("\t");
			}
			sb.append("keyInfo: ");
			keyInfo.appendTo(sb, indentLevel + 1);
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
