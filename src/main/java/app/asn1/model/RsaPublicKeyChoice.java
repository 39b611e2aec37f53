/*
 * Models a CHOICE between a plain RSA key SEQUENCE and a [1]-tagged public key info. decodeChoice
 * reads one tag and dispatches on it, filling exactly one of raw or x509. encode writes whichever
 * alternative is set, or a preset _code, into a stream filled from the end. appendTo prints the
 * alternative that is set, and toString builds on it.
 */
package app.asn1.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.jasn1.ber.BerTag;
import org.openmuc.jasn1.ber.types.BerType;

/**
 * CHOICE of a universal SEQUENCE RSA key or a [1] constructed public key info.
 */
public class RsaPublicKeyChoice implements Serializable, BerType {

	/**
	 * Preset bytes that encode writes as they are, adding no tag.
	 */
	public byte[] _code = null;

	public RsaPublicKey raw = null;

	public PublicKeyInfo x509 = null;

	public RsaPublicKeyChoice() {
	}

	public int decodeChoice(InputStream is, BerTag berTag) throws IOException {
		int codeLength = 0;
		int subCodeLength = 0;

		// the tag is always read from the stream; the passed tag is not used
		BerTag choiceTag = new BerTag();
		subCodeLength += choiceTag.decode(is);

		// The RSA alternative matches the universal SEQUENCE tag, so it must be checked by tag
		// alone; no other alternative may use that tag.
		if (choiceTag.equals(RsaPublicKey.sequenceTag)) {

			raw = new RsaPublicKey();
			// Passing false tells the RSA key decoder that the SEQUENCE tag has already been
			// consumed.
			subCodeLength += raw.decodeSequence(is, false);
			codeLength += subCodeLength;
			return codeLength;
		}

		if (choiceTag.equals(BerTag.CONTEXT_CLASS, BerTag.CONSTRUCTED, 1)) {

			x509 = new PublicKeyInfo();
			// Unlike the [1] wrappers elsewhere, no separate length is read here; the contents
			// decoder reads the length that follows the [1] tag.
			subCodeLength += x509.decodeContents(is, false);
			codeLength += subCodeLength;
			return codeLength;
		}

		// Every unmatched tag throws, even when a caller could try another alternative.
		throw new IOException("Error decoding CHOICE: Tag " + choiceTag + " matched to no item.");
	}

	@Override
	public int decode(InputStream is) throws IOException {
		// decode passes null; decodeChoice reads the tag from the stream either way.
		return decodeChoice(is, null);
	}

	public int encode(OutputStream os) throws IOException {

		if (_code != null) {
			for (int i = _code.length - 1; i >= 0; i--) {
				os.write(_code[i]);
			}
			return _code.length;
		}

		int codeLength;
		// x509 is checked before raw, so if both are set only x509 is written; appendTo checks raw
		// first and may show a different alternative.
		if (x509 != null) {
			codeLength = 0;

			// encodeContents writes the length as well, so only the 0xA1 tag byte is added.
			codeLength += x509.encodeContents(os, false);

			os.write(0xA1);
			codeLength += 1;
			return codeLength;
		}

		if (raw != null) {
			codeLength = 0;

			// Passing true makes the RSA key write its own SEQUENCE tag, since the CHOICE adds
			// none.
			codeLength += raw.encodeSequence(os, true);

			return codeLength;
		}

		// Reached only when _code, x509 and raw are all null.
		throw new IOException("Error encoding CHOICE: No element of CHOICE was selected.");
	}

	public RsaPublicKey getRaw() {
		return raw;
	}

	/**
	 * Prints only one alternative, raw first; with neither set it prints a placeholder.
	 */
	public void appendTo(StringBuilder sb, int depth) {
		if (raw != null) {
			sb.append("raw: ");
			raw.appendTo(sb, depth + 1);
		}
		else if (x509 != null) {
			sb.append("spki: ");
			x509.appendTo(sb, depth + 1);
		}
		else {
			sb.append("<none>");
		}
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		appendTo(sb, 0);
		return sb.toString();
	}
}
