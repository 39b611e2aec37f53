/*
 * Holds a BER SEQUENCE with an optional INTEGER cioSecurityId followed by a required
 * DerivedKeyInfo, and converts it to and from bytes. Decoding reads the header, then each element
 * in order, and checks that the bytes consumed equal the declared length. Encoding fills a
 * reversed stream, so the elements go out last-first, followed by the length and the tag. If
 * encodedBytes is set, encoding replays those bytes instead of the fields.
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

public class CioAuthKeyObject
	implements Serializable, BerType {

	/**
	 * When non-null, encodeValue writes these bytes after the outer tag with no new length, so
	 * they must already hold the length octets and the contents.
	 */
	public byte[] encodedBytes = null;

	public BerInteger cioSecurityId = null;
	public DerivedKeyInfo authKeyAttributes = null;

	public CioAuthKeyObject() {
	}

	public int decodeValue(InputStream is, boolean berTypeDecoding) throws IOException {
		BerTag berTag = new BerTag();
		int totalSubReadLength = 0;
		if (berTypeDecoding) {
			totalSubReadLength += tag.decodeAndCheck(is);
		}

		BerLength length = new BerLength();
		int subReadLength = length.decode(is);
		totalSubReadLength += subReadLength;

		int sequenceLength = length.val;
		// Total bytes this call consumes: tag and length octets plus the declared contents, e.g. 1
		// + 1 + 6 = 8.
		int codeLength = totalSubReadLength + sequenceLength;

		int arrayLength = 0;
		subReadLength = berTag.decode(is);
		arrayLength += subReadLength;

		// The security id is optional; when it is absent, the first tag read must already be that
		// of authKeyAttributes.
		if (berTag.equals(BerInteger.tag)) {
			cioSecurityId = new BerInteger();
			subReadLength = cioSecurityId.decode(is, false);
			arrayLength += subReadLength;

			subReadLength = berTag.decode(is);
			arrayLength += subReadLength;

		}

		if (berTag.equals(DerivedKeyInfo.tag)) {
			authKeyAttributes = new DerivedKeyInfo();
			subReadLength = authKeyAttributes.decodeValue(is, false);
			arrayLength += subReadLength;

			// Success needs the elements to fill the declared length exactly; a missing or
			// unexpected tag, or leftover bytes, falls through to the exception.
			if (arrayLength == sequenceLength) {
				return codeLength;
			}
		}

		throw new IOException("Unexpected end of sequence, length tag: " + sequenceLength + ", actual sequence length: " + arrayLength);
	}

	public int encodeValue(OutputStream reverseOS, boolean berTypeEncoding) throws IOException {

		if (encodedBytes != null) {
			for (int i = encodedBytes.length - 1; i >= 0; i--) {
				reverseOS.write(encodedBytes[i]);
			}

			if (berTypeEncoding) {
				return tag.encode(reverseOS) + encodedBytes.length;
			}

			return encodedBytes.length;
		} else {
			int codeLength = 0;

			// Written first because the stream is filled back to front, so authKeyAttributes ends
			// up last; it must be set before encoding.
			codeLength += authKeyAttributes.encodeValue(reverseOS, true);

			if (cioSecurityId != null) {
				codeLength += cioSecurityId.encode(reverseOS, true);
			}

			codeLength += BerLength.encodeLength(reverseOS, codeLength);

			if (berTypeEncoding) {
				codeLength += tag.encode(reverseOS);
			}

			return codeLength;
		}
	}

	public void appendTo(StringBuilder buf, int level) {
		buf.append("{");

		boolean isFirstField = true;

		if (cioSecurityId != null) {
			isFirstField = false;
			buf.append("\n");
			for (int i = 0; i < level + 1; i++) {
				buf.append("\t");
			}
			buf.append("cioSecurityId: ").append(cioSecurityId);
		}

		if (!isFirstField) {
			buf.append(",\n");
		}

		for (int i = 0; i < level + 1; i++) {
			buf.append("\t");
		}

		if (authKeyAttributes != null) {
			buf.append("authKeyAttributes: ");
			authKeyAttributes.appendTo(buf, level + 1);
		} else {
			buf.append("authKeyAttributes: <empty-required-field>");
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
