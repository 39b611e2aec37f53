/*
 * Encodes and decodes a BER SEQUENCE (universal tag 16) that holds a required PathEntry followed
 * by an optional ParamsOrReference choice, and renders it as indented text. decode and encode call
 * the Contents methods with the outer tag included, while an enclosing type can pass false to
 * handle the tag itself. Encoding writes to a reversed stream, so elements are emitted last to
 * first.
 */
package app.asn1.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.jasn1.ber.BerLength;
import org.openmuc.jasn1.ber.BerTag;
import org.openmuc.jasn1.ber.types.BerType;

public class KeyedValue implements Serializable, BerType {
	
	/**
	 * Compared against the first bytes on decode and written last on encode whenever the tag is
	 * requested.
	 */
	public static final BerTag tag = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 16);

	/**
	 * When non-null, encodeContents emits these bytes instead of encoding value and keyInfo.
	 */
	public byte[] encoded = null;
	public PathEntry value = null;
	public ParamsOrReference keyInfo = null;

	@Override
	public int decode(InputStream is) throws IOException {
		return decodeContents(is, true);
	}

	/**
	 * Pass false for expectedTag when the caller has already consumed the SEQUENCE tag; the result
	 * counts every byte read, including tag and length octets.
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

		// The element tag is read here, which is why decodeValue is then told not to read one.
		sublength += berTag.decode(is);
		if (berTag.equals(PathEntry.sequenceTag)) {
			value = new PathEntry();
			sublength += value.decodeValue(is, false);
		} else {
			throw new IOException("Tag does not match the mandatory sequence element tag.");
		}

		// keyInfo is decoded only if bytes remain; e.g. a declared length of 12 fully consumed by
		// the PathEntry returns with keyInfo left null.
		if (sublength == lengthVal)
			return codeLength + sublength;
		sublength += berTag.decode(is);
		keyInfo = new ParamsOrReference();
		// The tag already read is handed to decodeChoice so it can pick the alternative.
		sublength += keyInfo.decodeChoice(is, berTag);

		if (sublength != lengthVal)
			throw new IOException("Unexpected end of sequence, length tag: " + lengthVal + ", actual sequence length: " + sublength);
		codeLength += sublength;

		return codeLength;
	}

	@Override
	public int encode(OutputStream reverseOS) throws IOException {
		return encodeContents(reverseOS, true);
	}

	public int encodeContents(OutputStream reverseOS, boolean withTag) throws IOException {

		// Writing from the last byte to the first makes them come out in forward order once the
		// reversed stream is read.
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

		// keyInfo is written before value so that, in the reversed output, it follows value as in
		// the decoded order.
		if (keyInfo != null) {
			codeLength += keyInfo.encode(reverseOS);
		}

		codeLength += value.encodeValue(reverseOS, true);

		// The length counts only the content bytes written so far, so it must come before the tag.
		codeLength += BerLength.encodeLength(reverseOS, codeLength);

		if (withTag) {
			codeLength += tag.encode(reverseOS);
		}

		return codeLength;
	}

	/**
	 * Each depth level adds one tab; a missing value shows a placeholder, while a missing keyInfo
	 * is left out.
	 */
	public void appendTo(StringBuilder sb, int depth) {
		sb.append("{");
		sb.append("\n");
		for (int i = 0; i < depth + 1; i++) {
			sb.append("\t");
		}
		if (value != null) {
			sb.append("value: ");
			value.appendFields(sb, depth + 1);
		} else {
			sb.append("value: ");
			sb.append("<empty-required-field>");
		}
		if (keyInfo != null) {
			sb.append(",\n");
			for (int i = 0; i < depth + 1; i++) {
				sb.append("\t");
			}
			sb.append("keyInfo: ");
			keyInfo.appendTo(sb, depth + 1);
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

	public ParamsOrReference getKeyInfo() {
		return keyInfo;
	}
}
