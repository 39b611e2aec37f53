/*
 * Reads and writes a BER SEQUENCE that holds an object identifier and an optional parameters value
 * of any type, and renders it as indented text. decodeValue walks the input once. It fills
 * algorithm, then fills parameters only if bytes remain inside the declared length. encodeValue
 * writes into a stream filled back to front, so the last field is written first and the length and
 * tag come last. When encodedBytes is set, encoding copies those bytes instead of the fields.
 */
package app.asn1.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.jasn1.ber.BerLength;
import org.openmuc.jasn1.ber.BerTag;
import org.openmuc.jasn1.ber.types.BerAny;
import org.openmuc.jasn1.ber.types.BerObjectIdentifier;
import org.openmuc.jasn1.ber.types.BerType;

/**
 * AlgorithmIdentifier ::= SEQUENCE
 * {
 *   algorithm OBJECT IDENTIFIER,
 *   parameters ANY optional
 * }
 */
public class AlgorithmIdentifier implements Serializable, BerType {
	/**
	 * When non-null, encodeValue emits these bytes in place of the fields and the computed length,
	 * adding only the sequence tag when asked.
	 */
	public byte[] encodedBytes = null;

	public BerObjectIdentifier algorithm = null;
	public BerAny parameters = null;

	public AlgorithmIdentifier() {
	}

	public static final BerTag SEQUENCE_TAG = new BerTag(BerTag.UNIVERSAL_CLASS,
			BerTag.CONSTRUCTED, 16);

	/**
	 * Returns the total bytes the sequence occupies: the tag (when read), the length octets and
	 * the declared content length. For example, tag 1 + length 1 + content 13 gives 15.
	 * subCodeLength counts what is actually consumed inside the content, so the end of the
	 * sequence can be detected.
	 */
	public int decodeValue(InputStream is, boolean withTag) throws IOException {
		int codeLength = 0;
		int subCodeLength = 0;
		BerTag berTag = new BerTag();

		if (withTag) {
			codeLength += SEQUENCE_TAG.decodeAndCheck(is);
		}

		BerLength length = new BerLength();
		codeLength += length.decode(is);

		// The content length is counted before it is read; the checks below make sure the consumed
		// bytes match it.
		codeLength += length.val;

		subCodeLength += berTag.decode(is);

		if (berTag.equals(BerObjectIdentifier.tag)) {
			algorithm = new BerObjectIdentifier();
			subCodeLength += algorithm.decode(is, false);
		} else {
			throw new IOException(
					"Tag does not match the mandatory sequence element tag.");
		}

		// Content holding only the OID ends here; otherwise the next tag is read and handed to
		// BerAny so it decodes the rest of that element.
		if (subCodeLength == length.val) {
			return codeLength;
		}

		subCodeLength += berTag.decode(is);

		parameters = new BerAny();
		subCodeLength += parameters.decode(is, berTag);

		if (subCodeLength == length.val) {
			return codeLength;
		} else {
			throw new IOException(
					"Unexpected end of sequence, length tag: " + length.val
							+ ", actual sequence length: " + subCodeLength);
		}
	}

	public int encodeValue(OutputStream reverseOS, boolean withTag)
			throws IOException {
		int codeLength = 0;

		if (encodedBytes != null) {
			// the stream is filled back to front, so bytes go in reverse order
			for (int i = encodedBytes.length - 1; i >= 0; i--) {
				reverseOS.write(encodedBytes[i]);
			}
			codeLength += encodedBytes.length;
			if (withTag) {
				codeLength += SEQUENCE_TAG.encode(reverseOS);
			}
			return codeLength;
		}

		// Fields go in reverse order, so parameters is written first and only when present;
		// algorithm must be non-null.
		if (parameters != null) {
			codeLength += parameters.encode(reverseOS);
		}

		codeLength += algorithm.encode(reverseOS, true);

		// codeLength at this point is exactly the content size, so it becomes the length prefix.
		codeLength += BerLength.encodeLength(reverseOS, codeLength);

		if (withTag) {
			codeLength += SEQUENCE_TAG.encode(reverseOS);
		}

		return codeLength;
	}

	public int decode(InputStream is) throws IOException {
		return decodeValue(is, true);
	}

	public int encode(OutputStream reverseOS) throws IOException {
		return encodeValue(reverseOS, true);
	}

	public String toString() {
		StringBuilder sb = new StringBuilder();
		appendTo(sb, 0);
		return sb.toString();
	}

	/**
	 * indentLevel sets the tabs before the closing brace; each field line gets one more tab.
	 */
	public void appendTo(StringBuilder sb, int indentLevel) {
		sb.append("{");
		sb.append("\n");
		for (int i = 0; i < indentLevel + 1; i++) {
			sb.append("\t");
		}
		if (algorithm != null) {
			sb.append("algorithm: ").append(algorithm);
		} else {
			sb.append("algorithm: <empty-required-field>");
		}
		if (parameters != null) {
			sb.append(",\n");
			for (int i = 0; i < indentLevel + 1; i++) {
				sb.append("\t");
			}
			sb.append("parameters: ").append(parameters);
		}
		sb.append("\n");
		for (int i = 0; i < indentLevel; i++) {
			sb.append("\t");
		}
		sb.append("}");
	}
}
