/*
 * Pairs a required authentication-method bit string with an optional integer identifier in a BER
 * SEQUENCE. Both the outer tag read and the outer tag write depend on berTag, while decode and
 * encode always pass true. The decoder uses the declared length to tell whether the optional
 * integer is present. The encoder writes fields last-first, so the output is built back to front.
 */
package com.dramevik.mdw.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.mdw.jasn1.ber.BerLength;
import org.openmuc.mdw.jasn1.ber.BerTag;
import org.openmuc.mdw.jasn1.ber.types.BerInteger;
import org.openmuc.mdw.jasn1.ber.types.BerType;

public final class AuthMethodInfo implements Serializable, BerType {

	public static final BerTag sequenceTag = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 0x10);

	private byte[] encoding = null;

	private AuthMethod authMethod = null;
	private BerInteger seIdentifier = null;

	public int decodeSequence(InputStream is, boolean berTag) throws IOException {
		BerTag berTag_ = new BerTag();
		int codeLength = 0;
		int subCodeLength = 0;

		// The SEQUENCE tag is read only when berTag is true, matching encoding.
		if (berTag) {
			subCodeLength += sequenceTag.decodeAndCheck(is);
		}

		BerLength sequenceTagLength = new BerLength();
		subCodeLength += sequenceTagLength.decode(is);
		// codeLength is fixed here as the header plus the declared content length; later steps
		// only check the content against it.
		codeLength += subCodeLength + sequenceTagLength.val;

		subCodeLength = 0;

		subCodeLength += berTag_.decode(is);
		if (!berTag_.equals(AuthMethod.tag)) {
			throw new IOException("Tag does not match the mandatory sequence element tag.");
		}
		authMethod = new AuthMethod();
		subCodeLength += authMethod.decode(is, false);

		// If the bit string used up the whole content, the optional integer is absent and decoding
		// ends here. For example, a declared length of 4 met by a 4-byte bit string returns
		// without reading another tag.
		if (subCodeLength == sequenceTagLength.val) {
			return codeLength;
		}

		// Otherwise the next element must be an INTEGER. Any other tag, or an integer that does
		// not end exactly at the declared length, reaches the exception below.
		subCodeLength += berTag_.decode(is);
		if (berTag_.equals(BerInteger.tag)) {
			seIdentifier = new BerInteger();
			subCodeLength += seIdentifier.decode(is, false);

			if (subCodeLength == sequenceTagLength.val) {
				return codeLength;
			}
		}

		throw new IOException("Unexpected end of sequence, length tag: " + sequenceTagLength.val + ", actual sequence length: " + subCodeLength);
	}

	public int encodeSequence(OutputStream os, boolean berTag) throws IOException {

		int codeLength = 0;
		// The optional integer is written only when set, and before the bit string because
		// encoding runs back to front.
		if (seIdentifier != null) {
			codeLength += seIdentifier.encode(os, true);
		}
		codeLength += authMethod.encode(os, true);

		codeLength += BerLength.encodeLength(os, codeLength);

		// the sequence tag is written only when berTag is true
		if (berTag) {
			codeLength += sequenceTag.encode(os);
		}

		return codeLength;
	}

	/**
	 * The identifier line, with its leading comma, appears only when that optional field is set.
	 */
	public void appendTo(StringBuilder sb, int depth) {

		sb.append("{");
		sb.append("\n");
		for (int i = 0; i < depth + 1; i++) {
			sb.append("\t");
		}
		if (authMethod != null) {
			sb.append("authMethod: ").append(authMethod);
		}
		else {
			sb.append("authMethod: <empty-required-field>");
		}
		if (seIdentifier != null) {
			sb.append(",\n");
			for (int i = 0; i < depth + 1; i++) {
				sb.append("\t");
			}
			sb.append("seIdentifier: ").append(seIdentifier);
		}
		sb.append("\n");
		for (int i = 0; i < depth; i++) {
			sb.append("\t");
		}
		sb.append("}");

	}

	@Override
	public final int decode(InputStream is) throws IOException {
		return decodeSequence(is, true);
	}

	@Override
	public final int encode(OutputStream os) throws IOException {
		return encodeSequence(os, true);
	}

	@Override
	public final String toString() {
		StringBuilder sb = new StringBuilder();
		appendTo(sb, 0);
		return sb.toString();
	}
}
