/*
 * Decodes and encodes a CHOICE whose alternatives are a KeyIndexInteger, recognised by the
 * universal INTEGER tag, and a PublicKeyInfo, recognised by PublicKeyInfo.tag. Decoding reads the
 * tag, picks the matching field and lets that field decode its contents without the tag. Encoding
 * writes the selected field with its tag, or replays encodedBytes when it is set.
 */
package app.asn1.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.jasn1.ber.BerTag;
import org.openmuc.jasn1.ber.types.BerInteger;
import org.openmuc.jasn1.ber.types.BerType;

/**
 * CHOICE decoded by its universal INTEGER tag or by the PublicKeyInfo tag; exactly one field is
 * set after decoding.
 */
public class DhPublicKeyChoice implements Serializable, BerType {

	/**
	 * When non-null, it is written in reverse in place of either field and its length is returned;
	 * decoding never sets it.
	 */
	public byte[] encodedBytes = null;
	public KeyIndexInteger raw = null;
	public PublicKeyInfo spki = null;

	/**
	 * Always reads its own tag, so a caller must not consume the tag first or the choice is
	 * misread.
	 */
	public int decodeChoice(InputStream is, BerTag berTag) throws IOException {

		int codeLength = 0;

		// the passed tag is not used; the choice tag is always read from the stream
		BerTag choiceTag = new BerTag();
		codeLength += choiceTag.decode(is);

		if (choiceTag.equals(BerInteger.tag)) {
			raw = new KeyIndexInteger();
			// The tag is already consumed, so the integer is decoded without it, and the returned
			// count adds the tag bytes read above.
			codeLength += raw.decode(is, false);
			return codeLength;
		}

		if (choiceTag.equals(PublicKeyInfo.tag)) {
			spki = new PublicKeyInfo();
			// The contents are decoded with false for the same reason, and the tag bytes read
			// above are added to the count.
			codeLength += spki.decodeContents(is, false);
			return codeLength;
		}

		throw new IOException("Error decoding CHOICE: Tag " + choiceTag
				+ " matched to no item.");
	}

	public void appendTo(StringBuilder sb, int indentLevel) {

		if (raw != null) {
			sb.append("raw: ").append(raw);
		} else if (spki != null) {
			sb.append("spki: ");
			spki.appendTo(sb, indentLevel + 1);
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

		// spki wins when both fields are set, while appendTo prints raw first.
		if (spki != null) {
			return spki.encodeContents(os, true);
		}

		if (raw != null) {
			return raw.encode(os, true);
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
