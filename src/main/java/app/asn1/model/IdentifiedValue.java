/*
 * Models a SEQUENCE of an INTEGER idType followed by an ANY idValue and converts it to and from
 * BER. decodeSequence reads the optional outer tag, then the length, then both elements in order,
 * and checks that they used exactly the stated length. encodeSequence writes the same parts last
 * to first. decode and encode use the explicit form, where the universal SEQUENCE tag is read or
 * written; callers that supply their own tag can use the Sequence methods with explicit false.
 */
package app.asn1.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.jasn1.ber.BerLength;
import org.openmuc.jasn1.ber.BerTag;
import org.openmuc.jasn1.ber.types.BerAny;
import org.openmuc.jasn1.ber.types.BerInteger;
import org.openmuc.jasn1.ber.types.BerType;

/**
 * Class type: SEQUENCE
 *
 *   idType     INTEGER,
 *   idValue    ANY
 */
public class IdentifiedValue implements Serializable, BerType {

	public static final BerTag tag = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 16);

	public byte[] encodedBytes = null;

	public BerInteger idType = null;
	public BerAny idValue = null;

	public IdentifiedValue() {
	}

	public int decodeSequence(InputStream is, boolean explicit) throws IOException {

		BerTag berTag = new BerTag();
		int codeLength = 0;
		int subCodeLength = 0;

		if (explicit) {
			codeLength += tag.decodeAndCheck(is);
		}

		BerLength berLength = new BerLength();
		codeLength += berLength.decode(is);
		int totalLength = berLength.val;

		// The declared content length is added up front, so the result is tag bytes plus length
		// bytes plus content: a one-byte tag, a one-byte length of 6 and 6 content bytes give 8.
		// subCodeLength then tracks what was really read, to verify it against the length.
		codeLength += totalLength;

		subCodeLength += berTag.decode(is);
		// idType is mandatory and must carry the universal INTEGER tag; its tag is already
		// consumed, so it is decoded with explicit false.
		if (!berTag.equals(BerInteger.tag)) {
			throw new IOException("Tag does not match the mandatory sequence element tag.");
		}
		idType = new BerInteger();
		subCodeLength += idType.decode(is, false);

		// Any tag is accepted for idValue; it is passed to BerAny because it has already been read
		// from the stream.
		subCodeLength += berTag.decode(is);
		idValue = new BerAny();
		subCodeLength += idValue.decode(is, berTag);
		if (subCodeLength != totalLength) {
			throw new IOException("Unexpected end of sequence, length tag: " + totalLength + ", actual sequence length: " + subCodeLength);
		}

		return codeLength;
	}

	public int encodeSequence(OutputStream os, boolean explicit) throws IOException {

		int codeLength = 0;

		// With explicit set, the SEQUENCE tag is written after the stored bytes, so those bytes
		// stand for the length and content only.
		if (encodedBytes != null) {
			for (int i = encodedBytes.length - 1; i >= 0; i--) {
				os.write(encodedBytes[i]);
			}
			if (explicit) {
				codeLength += encodedBytes.length;
				codeLength += tag.encode(os);
			}
			else {
				codeLength = encodedBytes.length;
			}

			return codeLength;
		}

		// idValue is written before idType because output goes last to first. Both fields must be
		// non-null here. The length covers both elements but not the outer tag.
		int subCodeLength = 0;
		subCodeLength += idValue.encode(os);

		subCodeLength += idType.encode(os, true);

		subCodeLength += BerLength.encodeLength(os, subCodeLength);

		codeLength += subCodeLength;
		subCodeLength = 0;

		if (explicit) {
			codeLength += tag.encode(os);
		}

		return codeLength;
	}

	public int decode(InputStream is) throws IOException {
		return decodeSequence(is, true);
	}

	public int encode(OutputStream os) throws IOException {
		return encodeSequence(os, true);
	}

	public String toString() {
		StringBuilder sb = new StringBuilder();
		appendSequence(sb, 0);
		return sb.toString();
	}

	public void appendSequence(StringBuilder sb, int level) {
		sb.append("{");

		sb.append("\n");
		for(int i = 0; i < level+1; i++) {
			sb.append("\t");
		}
		if (idType != null) {
			sb.append("idType: ");
			sb.append(idType);
		}
		else {
			sb.append("idType: <empty-required-field>");
		}
		sb.append(",\n");
		for(int i = 0; i < level+1; i++) {
			sb.append("\t");
		}
		if (idValue != null) {
			sb.append("idValue: ");
			sb.append(idValue);
		}
		else {
			sb.append("idValue: <empty-required-field>");
		}
		sb.append("\n");
		for(int i = 0; i < level; i++) {
			sb.append("\t");
		}
		sb.append("}");
	}

}
