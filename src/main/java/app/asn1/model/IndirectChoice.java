/*
 * Decodes and encodes a two-way BER CHOICE: an indirect LocationChoice alternative, or a direct
 * value of any type carried under an explicit context-specific constructed [0] tag. Decoding tries
 * the LocationChoice first and falls back to the [0] alternative. Encoding writes back to front,
 * so the content is written before its length and tag in call order.
 */
package app.asn1.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.jasn1.ber.BerLength;
import org.openmuc.jasn1.ber.BerTag;
import org.openmuc.jasn1.ber.types.BerAny;
import org.openmuc.jasn1.ber.types.BerType;

public class IndirectChoice implements Serializable, BerType {

	public byte[] encodedBytes = null;
	public LocationChoice indirect = null;
	public BerAny direct = null;

	/**
	 * Returns the bytes consumed. When the caller supplies a tag that matches neither alternative,
	 * it returns 0 so the caller can try other options; when the tag is read here, a mismatch
	 * throws instead.
	 */
	public int decodeChoice(InputStream is, BerTag berTag) throws IOException {

		int codeLength = 0;
		int l;
		BerTag choiceTag = berTag;

		if (berTag == null) {
			choiceTag = new BerTag();
			codeLength += choiceTag.decode(is);
		}

		indirect = new LocationChoice();
		l = indirect.decodeChoice(is, choiceTag);
		if (l != 0) {
			codeLength += l;
			return codeLength;
		}
		// A zero from LocationChoice means no match, so the empty instance is dropped before the
		// [0] alternative is tried.
		indirect = null;

		if (choiceTag.equals(BerTag.CONTEXT_CLASS,
				BerTag.CONSTRUCTED, 0x00)) {
			codeLength += BerLength.skip(is);
			direct = new BerAny();
			codeLength += direct.decode(is, null);
			return codeLength;
		}

		if (berTag == null) {
			throw new IOException("Error decoding CHOICE: Tag " + choiceTag
					+ " matched to no item.");
		}

		return 0;
	}

	public LocationChoice getIndirect() {
		return indirect;
	}

	public void appendTo(StringBuilder sb, int indentLevel) {

		if (indirect != null) {
			sb.append("indirect: ");
			indirect.appendTo(sb, indentLevel + 1);
		} else if (direct != null) {
			sb.append("direct: ").append(direct);
		} else {
			sb.append("<none>");
		}
	}

	@Override
	public int decode(InputStream is) throws IOException {
		return decodeChoice(is, null);
	}

	@Override
	public int encode(OutputStream os) throws IOException {

		if (encodedBytes != null) {
			for (int i = encodedBytes.length - 1; i >= 0; i--) {
				os.write(encodedBytes[i]);
			}
			return encodedBytes.length;
		}

		int codeLength = 0;

		if (direct != null) {
			codeLength += direct.encode(os);
			// The length field covers only the inner value. For example, a 5-byte value gets one
			// length byte and the 0xA0 tag byte, so the method returns 7.
			codeLength += BerLength.encodeLength(os, codeLength);
			os.write(0xA0);
			codeLength += 1;
			return codeLength;
		}

		if (indirect != null) {
			codeLength += indirect.encode(os);
			return codeLength;
		}

		throw new IOException(
				"Error encoding CHOICE: No element of CHOICE was selected.");
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		appendTo(sb, 0);
		return sb.toString();
	}

}
