/*
 * Decodes and encodes a BER SEQUENCE holding a key value choice, a required INTEGER and an
 * optional trailing choice. Encoding runs back to front: the last element is written first, then
 * each earlier element, then the sequence length and tag, so each length is known before it is
 * written. Decoding reads the header and then counts only content bytes, using that count against
 * the declared length to tell whether the optional element is present.
 */
package app.asn1.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.jasn1.ber.BerLength;
import org.openmuc.jasn1.ber.BerTag;
import org.openmuc.jasn1.ber.types.BerInteger;
import org.openmuc.jasn1.ber.types.BerType;

/**
 * SEQUENCE of an RsaPublicKeyValue, a mandatory INTEGER and an optional trailing ParamsChoice;
 * encoding inlines the choice's alternatives here rather than calling its encoder.
 */
public class KeyedValueSequence implements Serializable, BerType {

	public static final BerTag sequenceTag = new BerTag(BerTag.UNIVERSAL_CLASS,
			BerTag.CONSTRUCTED, 0x10);

	public byte[] encodedBytes = null;
	public RsaPublicKeyValue value = null;
	public BerInteger modulusLength = null;
	public ParamsChoice keyInfo = null;

	public int encodeSequence(OutputStream os, boolean withTag)
			throws IOException {

		// Pre-encoded bytes are written last-to-first to match the back-to-front output; only the
		// tag, when requested, is added on top.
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

		if (keyInfo != null) {
			codeLength += keyInfo.encode(os);
		}
		codeLength += modulusLength.encode(os, true);

		// the RsaPublicKeyValue value is encoded inline
		if (value.encoded != null) {
			for (int i = value.encoded.length - 1; i >= 0; i--) {
				os.write(value.encoded[i]);
			}
			codeLength += value.encoded.length;
		} else if (value.direct != null) {
			// the direct choice is wrapped in an explicit [0] tag
			int directLength;
			if (value.direct._code != null) {
				for (int i = value.direct._code.length - 1; i >= 0; i--) {
					os.write(value.direct._code[i]);
				}
				directLength = value.direct._code.length;
			} else if (value.direct.x509 != null) {
				directLength = value.direct.x509.encodeContents(os, false);
				os.write(0xA1);
				directLength += 1;
			} else if (value.direct.raw != null) {
				directLength = value.direct.raw.encodeSequence(os, true);
			} else {
				throw new IOException(
						"Error encoding CHOICE: No element of CHOICE was selected.");
			}

			codeLength += directLength;
			codeLength += BerLength.encodeLength(os, directLength);
			os.write(0xA0);
			codeLength += 1;
		} else if (value.indirect != null) {
			codeLength += value.indirect.encode(os);
		} else {
			throw new IOException(
					"Error encoding CHOICE: No element of CHOICE was selected.");
		}

		// The sequence length covers every content byte written so far, excluding the tag that
		// follows.
		codeLength += BerLength.encodeLength(os, codeLength);

		if (withTag) {
			codeLength += sequenceTag.encode(os);
		}

		return codeLength;
	}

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
		// The total returned size is the header bytes plus the declared contents; for example, one
		// tag byte, one length byte and 20 content bytes give 22.
		int sequenceLengthVal = codeLength + sequenceContentsLength;

		// from here on only the contents are counted
		codeLength = 0;

		codeLength += berTag.decode(is);
		value = new RsaPublicKeyValue();
		// The tag already read is passed in, so the choice matches against it instead of reading
		// its own.
		codeLength += value.decodeChoice(is, berTag);
		codeLength += berTag.decode(is);
		if (!berTag.equals(BerInteger.tag)) {
			throw new IOException(
					"Tag does not match the mandatory sequence element tag.");
		}
		modulusLength = new BerInteger();
		// The argument is false because the INTEGER tag was consumed and checked above, leaving
		// only length and value to read.
		codeLength += modulusLength.decode(is, false);

		// When the contents are exactly used up, the optional trailing choice is absent and
		// keyInfo is not decoded.
		if (codeLength == sequenceContentsLength) {
			return sequenceLengthVal;
		}

		codeLength += berTag.decode(is);
		keyInfo = new ParamsChoice();
		codeLength += keyInfo.decodeWith(is, berTag);

		// Any count other than an exact match with the declared contents length is rejected.
		if (codeLength != sequenceContentsLength) {
			throw new IOException("Unexpected end of sequence, length tag: "
					+ sequenceContentsLength + ", actual sequence length: "
					+ codeLength);
		}

		return sequenceLengthVal;
	}

	public BerInteger getModulusLength() {
		return modulusLength;
	}

	/**
	 * Prints a brace block with one tab-indented line per field; required fields show a
	 * placeholder when null, while a null keyInfo line is left out entirely.
	 */
	public void appendTo(StringBuilder sb, int indentLevel) {
		sb.append("{");
		sb.append("\n");

		for (int i = 0; i < indentLevel + 1; i++) {
			sb.append("\t");
		}
		if (value != null) {
			sb.append("value: ");
			value.appendTo(sb, indentLevel + 1);
		} else {
			sb.append("value: <empty-required-field>");
		}

		sb.append(",\n");
		for (int i = 0; i < indentLevel + 1; i++) {
			sb.append("\t");
		}
		if (modulusLength != null) {
			sb.append("modulusLength: ").append(modulusLength);
		} else {
			sb.append("modulusLength: <empty-required-field>");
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

	public RsaPublicKeyValue getValue() {
		return value;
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
