/*
 * Encodes and decodes a BER SEQUENCE holding an AlgorithmIdentifier followed by a public key BIT
 * STRING, both required, and renders it as indented text. decode and encode wrap the Contents
 * methods with the universal SEQUENCE tag; callers that read or write the tag themselves pass
 * false. Encoding goes to a reversed stream, so the bit string is written before the algorithm and
 * the length and tag come last.
 */
package app.asn1.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.jasn1.ber.BerLength;
import org.openmuc.jasn1.ber.BerTag;
import org.openmuc.jasn1.ber.types.BerBitString;
import org.openmuc.jasn1.ber.types.BerType;

public class PublicKeyInfo implements Serializable, BerType {

	public static final BerTag tag = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 16);

	/**
	 * When non-null, encodeContents writes these bytes instead of encoding algorithm and
	 * publicKey.
	 */
	public byte[] encoded = null;
	public AlgorithmIdentifier algorithm = null;
	public BerBitString publicKey = null;

	@Override
	public int decode(InputStream is) throws IOException {
		return decodeContents(is, true);
	}

	/**
	 * Returns the number of bytes consumed and throws unless both elements appear in order and
	 * exactly fill the declared length.
	 */
	public int decodeContents(InputStream is, boolean expectedTag) throws IOException {

		int codeLength = 0;
		BerTag berTag = new BerTag();

		if (expectedTag)
			codeLength += tag.decodeAndCheck(is);

		BerLength length = new BerLength();
		codeLength += length.decode(is);
		int lengthVal = length.val;

		int sublength = 0;

		sublength += berTag.decode(is);
		// The element tag was consumed just above, so decodeValue is called with false.
		if (berTag.equals(AlgorithmIdentifier.SEQUENCE_TAG)) {
			algorithm = new AlgorithmIdentifier();
			sublength += algorithm.decodeValue(is, false);
		} else {
			throw new IOException("Tag does not match the mandatory sequence element tag.");
		}

		sublength += berTag.decode(is);

		// A wrong tag here, or bytes left after the bit string, falls through to the exception;
		// e.g. a declared length of 20 with 18 bytes consumed throws.
		if (berTag.equals(BerBitString.tag)) {
			publicKey = new BerBitString();
			sublength += publicKey.decode(is, false);
			if (sublength == lengthVal) {
				codeLength += sublength;
				return codeLength;
			}
		}

		throw new IOException("Unexpected end of sequence, length tag: " + lengthVal + ", actual sequence length: " + sublength);
	}

	@Override
	public int encode(OutputStream reverseOS) throws IOException {
		return encodeContents(reverseOS, true);
	}

	public int encodeContents(OutputStream reverseOS, boolean withTag) throws IOException {

		// Bytes are written from last to first so they come out forward when the reversed stream
		// is read.
		if (encoded != null) {
			for (int i = encoded.length - 1; i >= 0; --i) {
				reverseOS.write(encoded[i]);
			}
			if (withTag) {
				return tag.encode(reverseOS) + encoded.length;
			}
			return encoded.length;
		}

		int codeLength = 0;

		// publicKey goes first so that, after reversal, it follows algorithm in the output.
		codeLength += publicKey.encode(reverseOS, true);
		codeLength += algorithm.encodeValue(reverseOS, true);

		// The length covers only the content bytes written so far, so it precedes the tag.
		codeLength += BerLength.encodeLength(reverseOS, codeLength);

		if (withTag) {
			codeLength += tag.encode(reverseOS);
		}

		return codeLength;
	}

	/**
	 * Both fields are always printed at one tab deeper than depth, with a placeholder for a
	 * missing one.
	 */
	public void appendTo(StringBuilder sb, int depth) {
		sb.append("{");
		sb.append("\n");
		for (int i = 0; i < depth + 1; i++) {
			sb.append("\t");
		}
		if (algorithm != null) {
			sb.append("algorithm: ");
			algorithm.appendTo(sb, depth + 1);
		} else {
			sb.append("algorithm: ");
			sb.append("<empty-required-field>");
		}
		sb.append(",\n");
		for (int i = 0; i < depth + 1; i++) {
			sb.append("\t");
		}
		if (publicKey != null) {
			sb.append("publicKey: ");
			// The bit string's own toString supplies the text.
			sb.append(publicKey);
		} else {
			sb.append("publicKey: ");
			sb.append("<empty-required-field>");
		}

		sb.append("\n");
		for (int i = 0; i < depth; i++) {
			sb.append("\t");
		}
		sb.append("}");
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		appendTo(sb, 0);
		return sb.toString();
	}
}
