/*
 * Represents a CHOICE between a raw integer value and a PublicKeyInfo structure, picked on decode
 * by the tag read from the stream. decodeChoice stores the match in raw or spki. encode writes the
 * cached bytes or the set alternative with its tag. appendString prints whichever field is
 * non-null.
 */
package app.asn1.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.jasn1.ber.BerTag;
import org.openmuc.jasn1.ber.types.BerInteger;
import org.openmuc.jasn1.ber.types.BerType;

public class DsaPublicKeyChoice implements Serializable, BerType {

	/**
	 * When non-null, encode writes these bytes reversed and neither alternative is consulted.
	 */
	public byte[] encoded = null;

	public VersionNumber raw = null;
	public PublicKeyInfo spki = null;

	/**
	 * The berTag argument is never read; the tag is always decoded from the stream, so the count
	 * includes it.
	 */
	public int decodeChoice(InputStream iStream, BerTag berTag) throws IOException {
		int codeLength = 0;

		BerTag passedTag = new BerTag();
		codeLength += passedTag.decode(iStream);

		// The integer tag selects raw, the PublicKeyInfo tag selects spki, and any other tag fails
		// with an exception.
		if (passedTag.equals(BerInteger.tag)) {
			raw = new VersionNumber();
			// false because the INTEGER tag was already consumed into passedTag above.
			codeLength += raw.decode(iStream, false);
		} else if (passedTag.equals(PublicKeyInfo.tag)) {
			spki = new PublicKeyInfo();
			// false for the same reason: the PublicKeyInfo tag has already been read and counted.
			codeLength += spki.decodeContents(iStream, false);
		} else {
			throw new IOException("Error decoding CHOICE: Tag " + passedTag + " matched to no item.");
		}

		return codeLength;
	}

	public void appendString(StringBuilder sb, int indentLevel) {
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
	public int decode(InputStream iStream) throws IOException {
		return decodeChoice(iStream, null);
	}

	@Override
	public int encode(OutputStream reverseOS) throws IOException {

		int codeLength = 0;

		// A cached encoding takes precedence over both alternatives and is written byte by byte in
		// reverse.
		if (encoded != null) {
			for (int i = encoded.length - 1; i >= 0; i--) {
				reverseOS.write(encoded[i]);
			}
			// No tag is added here, while both alternatives below write their own, so cached bytes
			// must already contain the tag to give the same output.
			return codeLength += encoded.length;
		}
		// If both alternatives are set, spki is encoded and raw is ignored, while appendString
		// prints raw first.
		if (spki != null)
			codeLength += spki.encodeContents(reverseOS, true);
		else if (raw != null) {
			// true writes the INTEGER tag, which is the tag decodeChoice checks for.
			codeLength += raw.encode(reverseOS, true);
		} else {
			throw new IOException("Error encoding CHOICE: No element of CHOICE was selected.");
		}

		return codeLength;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		appendString(sb, 0);
		return sb.toString();
	}

}
